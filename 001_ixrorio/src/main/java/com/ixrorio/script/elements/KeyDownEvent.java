/*
 * Models a recorded key press and renders it in toString as an ns_key_event script call, one
 * quoted argument per indented line, combining inherited element data with locator pieces from the
 * AbstractElement helpers.
 */
package com.ixrorio.script.elements;

import com.ixrorio.browser.Utils;

import pac1.Bean.ScriptFlowUtils;

public class KeyDownEvent extends AbstractElement {

	public static final String KEYDOWN = "KEYDOWN";

	public KeyDownEvent() {
		this.setType(KEYDOWN);
	}

	@Override
	public String getSimpleName() {
		return KEYDOWN;
	}

	@Override
	public String toString() {

		String indent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		String cssPath="";
		// The csspath line is added only for a non-null, non-blank path and ends with its own
		// indent, so the following iframe and xpath text starts aligned.
		if(this.getCssPath()!=null && !this.getCssPath().trim().equals(""))
		cssPath="\"csspath=" + this.getCssPath() + "\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		return "ns_key_event(\"" + stepname + "\",\n" + 
				indent + "\"url=" +href + "\",\n" + 
				ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"Navigation=" + ((this.navigation == 1)?1:0) + "\",\n" + getHeaders() +
				indent + "\"type=" + type + "\",\n" +
				getIdClassStr() +
				indent + cssPath + getIframeXpathData() + getFinalXpath() +
				indent + "\"action=" + userAction + "\",\n" + 
				indent + "attributes=" + Utils.getMapString(attributes) + ",\n"+
				indent + "\"tagName=" + tagName  + "\",\n"+
				indent + "\"value=" + this.value + "\",\n" + 
				Utils.getRealBrowserOptionData()+
				indent + "\"Snapshot=" + this.imageFile + "\");";
	}
}
