/*
 * The checkpoint dialog. doOpenModal() opens it for the element last right-clicked. It uses only
 * CavCP.jQuery, and every id carries the recorder's reserved prefix so the listeners ignore it.
 * window.AddCheckPoint is set after this script runs, so it is looked up only when used.
 */
(function() {
	var jq = CavCP.jQuery;
	var P = 'cavisson_element_';
	var target = null;

	document.addEventListener('contextmenu', function(e) { target = e.target; }, true);

	function prop(el, name) {
		var v = el ? el[name === 'class' ? 'className' : name] : '';
		return v == null ? '' : String(v);
	}

	function row(label, field) {
		return jq('<div class="cavCPRow"></div>').append(jq('<label></label>').text(label)).append(field);
	}

	function input(name, value) {
		return jq('<input type="text">').attr('id', P + name).val(value);
	}

	function select(name, options) {
		var s = jq('<select></select>').attr('id', P + name);
		jq.each(options, function(i, o) { s.append(jq('<option></option>').val(o).text(o)); });
		return s;
	}

	function val(name) {
		return jq('#' + P + name).val();
	}

	function showRows() {
		var type = val('valueType');
		jq('#' + P + 'valueRow').toggle(type === 'text');
		jq('#' + P + 'jsRow').toggle(type === 'js String');
		jq('#' + P + 'domRow').toggle(type === 'dom element');
	}

	window.doOpenModal = function() {
		var el = target;
		var cssPath = el && window.CssSelectorGenerator ? CssSelectorGenerator.getCssSelector(el) : '';
		var property = el && 'value' in el ? 'value' : 'innerText';
		var box = jq('<div></div>').attr('id', P + 'dialog');
		box.append(row('Name', input('checkPointName', 'CheckPoint')));
		box.append(row('Element', input('cssPath', cssPath)));
		box.append(row('Property', input('property', property).on('change', function() {
			jq('#' + P + 'value').val(prop(el, this.value));
		})));
		box.append(row('Type', select('valueType', ['text', 'js String', 'dom element']).on('change', showRows)));
		box.append(row('Operator', select('operator', ['equals', 'notEquals', 'contains', 'notContains'])));
		box.append(row('Value', input('value', prop(el, property))).attr('id', P + 'valueRow'));
		box.append(row('JS', input('jsCheckPointString', '')).attr('id', P + 'jsRow'));
		box.append(jq('<div></div>').attr('id', P + 'domRow')
				.append(row('Other property', input('property2', property)))
				.append(row('Other element', input('cssPath2', ''))));
		if (el) jq(el).addClass('cavCPHighlight');
		window.AddCheckPoint.isCheckPointPopUpEnabled(true);
		box.dialog({
			title: 'Add CheckPoint',
			modal: true,
			width: 420,
			buttons: [
				{id: P + 'save', text: 'Save', click: function() {
					window.AddCheckPoint.saveCheckPoint([{
						checkPointName: val('checkPointName'),
						valueType: val('valueType'),
						operator: val('operator'),
						checkPointData: {value: val('value'), property: val('property'), cssPath: val('cssPath')},
						jsCheckPointString: val('jsCheckPointString'),
						domElementCheckPointData: {property: val('property2'), cssPath: val('cssPath2')}
					}]);
					box.dialog('close');
				}},
				{id: P + 'cancel', text: 'Cancel', click: function() { box.dialog('close'); }}
			],
			close: function() {
				if (el) jq(el).removeClass('cavCPHighlight');
				box.dialog('destroy').remove();
				window.AddCheckPoint.isCheckPointPopUpEnabled(false);
			}
		});
		box.dialog('widget').attr('id', P + 'modal').find('.ui-dialog-titlebar-close').attr('id', P + 'close');
		jq('.ui-widget-overlay').last().attr('id', P + 'overlay');
		showRows();
	};
})();
