/*
 * Represents a form submit and renders it as an ns_form script call. It keeps its own href field,
 * which getHref, setHref and toString use in place of the one declared in AbstractElement.
 */
package com.ixrorio.script.elements;

import com.ixrorio.browser.Utils;

import pac1.Bean.ScriptFlowUtils;

public class Form extends AbstractElement
{
    public final static String   FORM_SUBMIT      = "FORM_SUBMIT";
    String href;
    
    public Form ()
    {
        setType(FORM_SUBMIT);
    }
     
    public  String getHref(){
        return this.href;
    }
    
    public void setHref(String href){
        this.href = href;
    }
    
    public  String getSimpleName(){
        return NS_FORM_SUBMIT;
    }

    public String toString ()
    {

		String indent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);

		// The type entry is always written, with no check of the attributes. This call has no
		// action, csspath or value entry.
		return "ns_form" + "(\"" + this.stepname + "\",\n" + indent + "\"url=" + this.href + "\",\n"
						+ ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"Navigation="
						+ (this.navigation == 1 ? 1 : 0) + "\",\n" + this.getHeaders() + indent + "\"type=" + this.type
						+ "\",\n" + indent + this.getOrdinal() + "attributes="
						+ Utils.getMapString(this.attributes) + ",\n" + this.getIdClassStr() + indent
						+ this.getIframeXpathData() + this.getFinalXpath() + indent + "\"tagName=" + this.tagName
						+ "\",\n" + Utils.getRealBrowserOptionData() + indent + "\"Snapshot=" + this.imageFile
						+ "\");";
    }
}
