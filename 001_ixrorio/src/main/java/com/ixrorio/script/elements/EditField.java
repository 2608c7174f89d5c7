/*
 * Represents a text input and renders it as an ns_edit_field script call; it starts with type
 * TEXT. The order is: step name, url, navigation, headers, optional type, action, ordinal,
 * attributes, id/class, css path, iframe and element xpaths, tag name and value, then browser
 * options and snapshot.
 */
package com.ixrorio.script.elements;

import com.ixrorio.browser.Utils;

import pac1.Bean.ScriptFlowUtils;

public class EditField extends AbstractElement
{
    public final static String  EDIT_FIELD                  = "EDIT_FIELD";
    public final static String   TEXT                        = "TEXT";
    public final static String   PASSWORD                   = "PASSWORD";

    public EditField ()
    {
        setType(TEXT);
    }
    
    public  String getSimpleName(){
        return NS_EDIT_FIELD;
    }
    
    public String toString ()
    {

    	String indent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);

		String mapString = Utils.getMapString(attributes);

		String csspath = "";

		if (this.getCssPath() != null && !this.getCssPath().trim().equals("")) {

			csspath = "\"csspath=" + getCssPath() + "\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		}

        // value is the inherited field, so an unset value prints as null. The type entry is
        // skipped when the attributes already contain type= in any case.
        return "ns_edit_field" +
        "(\"" +  this.stepname         +  "\",\n" +
        indent + "\"url=" +  this.href             +  "\",\n" + 
        ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"Navigation=" + (this.navigation == 1 ? 1 : 0) + "\",\n" +
        this.getHeaders() +
        indent +
        // only emit the type tag when the attributes don't already contain it
        (!mapString.toUpperCase().contains("type=".toUpperCase()) ? "\"type=" + type + "\",\n" + indent : "") +
        "\"action=" + this.userAction +"\",\n" + 
        indent+this.getOrdinal() +"attributes=" + Utils.getMapString(this.attributes )+
        ",\n"     +
        this.getIdClassStr() +indent+ csspath +
         getIframeXpathData() +
        getFinalXpath()+
        indent + "\"tagName=" +  this.tagName          +  "\",\n" +
        indent + "\"value=" +    this.value            +  "\",\n" +
        Utils.getRealBrowserOptionData() +
        indent + "\"Snapshot=" + this.imageFile      +  "\");";
    }
}
