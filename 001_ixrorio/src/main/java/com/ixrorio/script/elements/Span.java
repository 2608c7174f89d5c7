/*
 * Models a recorded span element and renders it as an ns_span script statement. It keeps its own
 * id and classname fields, with getId and setId overridden to use them, and string-typed selection
 * values that toString does not emit; the statement's content argument comes from getContent.
 */
package com.ixrorio.script.elements;

import com.ixrorio.browser.Utils;

import pac1.Bean.ScriptFlowUtils;

public class Span extends AbstractElement {
	
	public static final String SPAN       = "SPAN";
	
	String classname = "";

	/**
	 * Backs the overridden getId and setId, so anything reading the id through those methods sees
	 * this field.
	 */
	String id = "";

	String selectedIndex = "";
	String selectedIndexText = "";

	public Span() {
		this.setType(SPAN);
	}

	public String getClassname() {
		return classname;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public String getSelectedIndex() {
		return selectedIndex;
	}


	public String getSelectedIndexText() {
		return selectedIndexText;
	}

	public void setSelectedIndex(String selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void setSelectedIndexText(String selectedIndexText) {
		this.selectedIndexText = selectedIndexText;
	}

	@Override
	public String getSimpleName()
	{
		return NS_SPAN;
	}

	@Override
	public String toString()
	{
		String indent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		String cssPath="";
		// Adds a csspath line only when the path is non-null and non-blank, ending with an indent
		// so the iframe and xpath text aligns.
		if(this.getCssPath()!=null && !this.getCssPath().trim().equals(""))
			cssPath="\"csspath=" + this.getCssPath() + "\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		// Arguments follow the same order as Select, with content taken from getContent instead of
		// the value field.
		String scriptStmt = "ns_span(\"" + stepname + "\",\n" + 
		indent+"\"url=" +this.href + "\",\n"+
		ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent)+"\"Navigation=" + ((this.navigation == 1)?1:0) + "\",\n" +
		getHeaders() +
		indent+"\"type=" + this.type + "\",\n" +
		indent+"\"action=" + this.userAction + "\",\n" +
		indent+ getOrdinal()+"attributes=" + Utils.getMapString(this.attributes) + ",\n"+
		getIdClassStr() +
		indent + cssPath + getIframeXpathData()+getFinalXpath()+
		indent + "\"tagName=" + this.tagName + "\",\n"+
		indent + "\"content=" + this.getContent() + "\",\n" + 
		Utils.getRealBrowserOptionData()+
		indent + "\"Snapshot=" + this.imageFile + "\");";
		return scriptStmt;
	}
}
