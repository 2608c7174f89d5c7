/*
 * Models a recorded radio button choice and renders it as an ns_radio_group script statement;
 * checkedIndex is stored through its accessors but toString does not emit it.
 */
package com.ixrorio.script.elements;

import com.ixrorio.browser.Utils;

import pac1.Bean.ScriptFlowUtils;

public class Radio extends AbstractElement {

	public static final String RADIO   = "RADIO";
	
	int checkedIndex;

	public Radio() {
		this.setType(RADIO);
	}

	public int getCheckedIndex() {
		return checkedIndex;
	}

	public void setCheckedIndex(int checkedIndex) {
		this.checkedIndex = checkedIndex;
	}

	@Override
	public String getSimpleName()
	{
		return NS_RADIO_GROUP;
	}

	@Override
	public String toString() {
		String indent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		
		// Used only to test, case-insensitively, whether the attributes already contain type=; the
		// attributes argument below renders the map again.
		String mapString = Utils.getMapString(this.attributes);
		String cssPath="";
		if(this.getCssPath()!=null && !this.getCssPath().trim().equals(""))
		cssPath="\"csspath=" + this.getCssPath() + "\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		// When type= is absent the type line is inserted with a trailing indent so action stays
		// aligned; unlike NsBrowseFile, an empty type still yields a type line.
		return "ns_radio_group(\"" + stepname + "\",\n" +
		indent+"\"url=" +this.href + "\",\n"+
		ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent)+"\"Navigation=" + ((this.navigation == 1)?1:0) + "\",\n" +
		getHeaders() +
		indent+(!mapString.toUpperCase().contains("type=".toUpperCase()) ? "\"type=" + this.type+"\",\n" + indent : "") +
		"\"action=" + this.userAction + "\",\n" + 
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
