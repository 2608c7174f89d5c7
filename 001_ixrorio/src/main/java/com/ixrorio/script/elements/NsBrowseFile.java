/*
 * Renders a file-browse step as an ns_browse_file script statement from inherited element fields.
 */
package com.ixrorio.script.elements;

import com.ixrorio.browser.Utils;

import pac1.Bean.ScriptFlowUtils;

public class NsBrowseFile  extends AbstractElement{

	@Override
	public String getSimpleName() {
		return null;
	}

	@Override
	public String toString() {
		
		String indent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		String mapString = Utils.getMapString(this.attributes);
		String typeStr="";
		// A type line is emitted only when the attribute string holds no type= in any letter case
		// and the type is non-empty; for example attributes containing TYPE=file suppress it.
		if( !mapString.toUpperCase().contains("type=".toUpperCase()) )
			if( !this.type.equals(""))
				typeStr="\"type=" + this.type + "\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		
		String cssPath="";
		if(this.getCssPath()!=null && !this.getCssPath().trim().equals(""))
			cssPath="\"csspath=" + this.getCssPath() + "\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		// typeStr carries a trailing indent, so the action argument aligns whether or not the type
		// line is present.
		return "ns_browse_file(\"" + stepname + "\",\n" +
		indent+"\"url=" +this.href + "\",\n"+
		ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent)+"\"Navigation=" + ((this.navigation == 1)?1:0) + "\",\n" +
		getHeaders() +
		indent + typeStr + 
		"\"action=" + this.userAction + "\",\n" +
		indent+ "attributes="+Utils.getMapString(this.attributes) + ",\n"+
		getIdClassStr() +
		indent + cssPath + getIframeXpathData()+
		"\"tagName=" + this.tagName + "\",\n"+
		indent + "\"value=" + this.getValue() + "\",\n" +
		indent+"\"Snapshot=" + this.imageFile + "\");";
	}

}
