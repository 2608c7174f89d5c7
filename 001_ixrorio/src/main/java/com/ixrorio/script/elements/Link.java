/*
 * Models a recorded link click and renders it as an ns_link script statement built from inherited
 * element fields and locator helpers.
 */
package com.ixrorio.script.elements;

import com.ixrorio.browser.Utils;

import pac1.Bean.ScriptFlowUtils;

public class Link extends AbstractElement{
	public static final String LINK    = "LINK";
	public Link() {
		this.setType(LINK);
	}
	
	@Override
	public String getSimpleName()
	{
		return NS_LINK;
	}
	
	@Override
	public String toString() {
		String indent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		String content = "";
		// Newlines are removed and the text trimmed so the content stays on one script line;
		// getContent must not return null because equals is called on it.
		if(!this.getContent().equals(""))
			content="\"content="+this.getContent().replace("\n", "").trim()+"\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
	
		String cssPath="";
		if(this.getCssPath()!=null && !this.getCssPath().trim().equals(""))
			cssPath="\"csspath=" + this.getCssPath() + "\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		
		// Both content and cssPath end with an indent, so when content is empty the type argument
		// sits directly after the single indent instead of on a new aligned line.
		return "ns_link(\"" + stepname + "\",\n" + 
			indent + "\"url=" +this.href + "\",\n" + 
			ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + 
			"\"Navigation=" + ((this.navigation == 1)?1:0) + "\",\n" + 
			getHeaders() +
			indent + content +
			"\"type=" + this.type + "\",\n" +
			getIdClassStr() +
			indent + cssPath + getIframeXpathData() + getFinalXpath() +
			indent + "\"action=" + this.userAction + "\",\n" + 
			indent + getOrdinal()+"attributes=" +
			Utils.getMapString(attributes) + ",\n"+
			indent + "\"tagName=" + tagName  + "\",\n" +
			Utils.getRealBrowserOptionData()+
			indent + "\"Snapshot=" +
			this.imageFile + "\");";
	}
}
