/*
 * Represents an image submit and renders it as an ns_image_submit script call, while getSimpleName
 * reports NS_LINK. Its toString writes no headers, css path, iframe or xpath entries, and computes
 * a fresh indent before each entry.
 */
package com.ixrorio.script.elements;

import com.ixrorio.browser.Utils;

import pac1.Bean.ScriptFlowUtils;

public class  ImageSubmit extends AbstractElement{
    
    public final static String IMAGE_SUBMIT = "IMAGE_SUBMIT";
    public ImageSubmit ()
    {
        setType(IMAGE_SUBMIT);
    }
    
    public  String getSimpleName(){
        return NS_LINK;
    }
    
    public String toString ()
    {

		// Navigation prints 1 only for a stored value of exactly 1. The text from getOrdinal sits
		// directly before attributes= and supplies its own trailing indent when present.
		return "ns_image_submit" + "(\"" + this.stepname + "\",\n"
				+ ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"url=" + this.href + "\",\n"
				+ ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"Navigation="
				+ (this.navigation == 1 ? 1 : 0) + "\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent)
				+ "\"type=" + this.type + "\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent)
				+ "\"action=" + this.userAction + "\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent)
				+ this.getOrdinal() + "attributes=" + Utils.getMapString(this.attributes) + ",\n" + this.getIdClassStr()
				+ ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"tagName=" + this.tagName + "\",\n"
				+ Utils.getRealBrowserOptionData() + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent)
				+ "\"Snapshot=" + this.imageFile + "\");";
    }
}
