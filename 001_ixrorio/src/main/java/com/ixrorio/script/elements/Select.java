/*
 * Models a recorded drop-down choice and renders it as an ns_list script statement; the selected
 * index and its text are kept through accessors but not written by toString.
 */
package com.ixrorio.script.elements;

import com.ixrorio.browser.Utils;

import pac1.Bean.ScriptFlowUtils;

public class Select extends AbstractElement {

	public static final String SELECT  = "SELECT";

	/**
	 * Index of the chosen option; not included in the rendered statement.
	 */
	int selectedIndex;
	String selectedIndexText;

	public Select() {
		this.setType(SELECT);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public String getSelectedIndexText() {
		return selectedIndexText;
	}

	public void setSelectedIndexText(String selectedIndexText) {
		this.selectedIndexText = selectedIndexText;
	}

	@Override
	public String getSimpleName()
	{
		return NS_LIST;
	}

	@Override
	public String toString() {
		
		String indent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		
		String cssPath="";
		// The csspath line appears only for a non-null, non-blank path and ends with an indent for
		// the following locator text.
		if(this.getCssPath()!=null && !this.getCssPath().trim().equals(""))
			cssPath="\"csspath=" + this.getCssPath() + "\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		
		// The content argument is filled from the inherited value field rather than getContent,
		// unlike Span.
		String scriptStmt = "ns_list(\"" + stepname + "\",\n" + 
		indent+"\"url=" +this.href + "\",\n"+
		ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent)+"\"Navigation=" + ((this.navigation == 1)?1:0) + "\",\n" +
		getHeaders() +
		indent+"\"type=" + this.type + "\",\n" +
		indent+"\"action=" + this.userAction + "\",\n" +
		indent+ getOrdinal()+"attributes=" + Utils.getMapString(this.attributes) + ",\n"+
		getIdClassStr() +
		indent + cssPath + getIframeXpathData()+getFinalXpath()+
		indent + "\"tagName=" + this.tagName + "\",\n"+
		indent + "\"content=" + this.value + "\",\n" + 
		Utils.getRealBrowserOptionData()+
		indent + "\"Snapshot=" + this.imageFile + "\");";
		return scriptStmt;
	}
}
