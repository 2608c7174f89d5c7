/*
 * Models a recorded multi-line text input and renders it as an ns_text_area script statement from
 * inherited element fields and locator helpers.
 */
package com.ixrorio.script.elements;

import com.ixrorio.browser.Utils;

import pac1.Bean.ScriptFlowUtils;

public class TextArea extends AbstractElement {

	public static final String TEXTAREA = "TEXTAREA";
	
	public TextArea() {
		this.setType(TEXTAREA);
	}

	@Override
	public String getSimpleName()
	{
		return NS_TEXT_AREA;
	}

	@Override
	public String toString() {
		
		String indent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		
		String cssPath="";
		// Null or blank css paths are skipped; a present one ends with an indent to align the
		// iframe and xpath text.
		if(this.getCssPath()!=null && !this.getCssPath().trim().equals(""))
			cssPath="\"csspath=" + this.getCssPath() + "\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		
		// Unlike Radio, the type line is always written, and value is written as stored after the
		// tag name.
		return "ns_text_area(\"" + stepname + "\",\n" + 
		indent+"\"url=" +this.href + "\",\n"+
		ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent)+"\"Navigation=" + ((this.navigation == 1)?1:0) + "\",\n" +
		getHeaders() +
		indent+"\"type=" + this.type + "\",\n" +
		indent+"\"action=" + this.userAction + "\",\n" +
		indent + getOrdinal()+
		"attributes="+Utils.getMapString(this.attributes) + ",\n"+
		getIdClassStr() +
		indent + cssPath + getIframeXpathData()+getFinalXpath()+
		indent + "\"tagName=" + this.tagName + "\",\n" +
		indent + "\"value=" + this.value
 + "\",\n" +
		Utils.getRealBrowserOptionData()+
		indent+"\"Snapshot=" + this.imageFile + "\");";
	}
}
