/*
 * Renders a selection-list step as a short ns_list statement without header, id/class, css, iframe
 * or xpath arguments.
 */
package com.ixrorio.script.elements;

import com.ixrorio.browser.Utils;

import pac1.Bean.ScriptFlowUtils;

public class SelectionList extends AbstractElement {

	public static final String SELECTION_LIST = "SELECTION_LIST";

	/**
	 * Hides the inherited href: the overridden accessors and toString all read this field, so a
	 * value stored in the parent's field would not appear in the output.
	 */
	String href;
	
	public SelectionList() {
		this.setType(SELECTION_LIST);
	}

	@Override
	public String getHref() {
		return href;
	}

	@Override
	public void setHref(String href) {
		this.href = href;
	}

	@Override
	public String getSimpleName()
	{
		return NS_LIST;
	}

	@Override
	public String toString() {
		
		String indent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		// The action line carries two extra spaces after the indent.
		String scriptStmt = "ns_list(\"" + stepname + "\",\n" + 
		indent+"\"url=" +this.href + "\",\n"+
		ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent)+"\"Navigation=" + ((this.navigation == 1)?1:0) + "\",\n" +
		indent+"\"type=" + this.type + "\",\n" +
		indent+"  \"action=" + this.userAction + "\",\n" +
		indent + getOrdinal()+
		"attributes="+Utils.getMapString(this.attributes) + ",\n"+
		indent + "\"tagName=" + this.tagName + "\",\n" +
		Utils.getRealBrowserOptionData()+
		indent + "\"Snapshot=" + this.imageFile + "\");";
		return scriptStmt;
	}
}
