/*
 * Models a button and renders it as an ns_button script call. The order is: step name, url,
 * navigation flag, headers, optional type and content, action, ordinal, attributes, id/class, css
 * path, iframe and element xpaths, tag name, browser options and snapshot. It reuses the fragment
 * builders of AbstractElement.
 */
package com.ixrorio.script.elements;

import com.ixrorio.browser.Utils;

import pac1.Bean.ScriptFlowUtils;

public class Button extends AbstractElement
{
    public final static String   SUBMIT           = "SUBMIT";
    public final static String   BUTTON_TYPE      = "BUTTON";

    public Button ()
    {
        setType(BUTTON_TYPE);
    }
    
    public  String getSimpleName(){
         return NS_BUTTON;
    }

    public String toString ()
    {
		String indent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);

		String mapString = Utils.getMapString(attributes);

		String _content = "";

		// Line breaks are removed again here. The entry ends with an indent but no newline; the
		// "\n" after _content in the return statement supplies it.
		if (!this.getContent().equals("")) {
			_content = "\"content=" + this.getContent().replace("\n", "").trim() + "\","
					+ ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		}

		// only emit the type tag when the attributes don't already contain it
		String _type = "";
		// The check is case-insensitive and looks anywhere in the attribute string, so a TYPE=
		// inside any attribute value also suppresses the entry.
		if (!mapString.toUpperCase().contains("type=".toUpperCase()) && !this.type.equals("")) {
			_type = "\"type=" + type + "\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		}

		String csspath = "";

		if (this.getCssPath() != null && !this.getCssPath().trim().equals("")) {

			csspath = "\"csspath=" + getCssPath() + "\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		}

        // The indent placed before csspath keeps the following iframe xpath entries aligned
        // whether or not csspath is empty.
        return "ns_button" +
        "(\"" +      this.stepname +"\",\n" +
        indent + "\"url="              + this.href       +"\",\n"  + 
        ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"Navigation=" + (this.navigation == 1 ? 1 : 0) + "\",\n" +
        this.getHeaders() +
        indent + _type + _content + "\n" +

        indent+"\"action=" + this.userAction +"\",\n" + indent + this.getOrdinal() +"attributes=" + Utils.getMapString(this.attributes ) +",\n"+
        
        this.getIdClassStr() + indent + csspath +
          getIframeXpathData()   +
        getFinalXpath()            + 
        indent + "\"tagName=" +      this.tagName      +"\",\n" + 
        Utils.getRealBrowserOptionData() + 
        indent + "\"Snapshot=" +     this.imageFile    +"\");";
    }
}
