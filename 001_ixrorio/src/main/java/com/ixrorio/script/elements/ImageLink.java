/*
 * Represents an image link and renders it as an ns_link script call, the same name its
 * getSimpleName returns. Its toString uses the link layout: type only when the attributes lack
 * one, then action, ordinal, attributes, id/class, css path, iframe and element xpaths, tag name,
 * browser options and snapshot.
 */
package com.ixrorio.script.elements;

import com.ixrorio.browser.Utils;

import pac1.Bean.ScriptFlowUtils;

public class ImageLink extends AbstractElement
{
    public final static String IMAGE_LINK = "IMAGE_LINK";
    public final static String IMAGE = "IMAGE"; 
    
    public ImageLink ()
    {
        setType(IMAGE_LINK);
    }
    
    public  String getSimpleName(){
        return NS_LINK;
    }
    
    public String toString ()
    {

		String indent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);

		// ", value=x" for the stored value "x", while null or "" gives ""; the stored value is
		// left as it is.
		String value;
		if (null != this.value && !this.value.equals(""))
			value = ", value=" + this.value;
		else
			value = "";

                String mapString = Utils.getMapString(attributes);
				String csspath = "";

				// csspath is written only for non-blank text and ends with its own indent. The
				// indent placed before it in the return statement keeps the iframe entries aligned
				// either way.
				if (this.getCssPath() != null && !this.getCssPath().trim().equals("")) {

					csspath = "\"csspath=" + getCssPath() + "\",\n"
							+ ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
				}

        return "ns_link" +
        "(\"" +      this.stepname         +"\",\n" +
        indent+"\"url=" +      this.href             +"\",\n" + 
        ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"Navigation=" + (this.navigation == 1 ? 1 : 0) + "\",\n" +
        this.getHeaders() +
        indent + (!mapString.toUpperCase().contains("type=".toUpperCase()) ? "\"type=" + type + "\",\n" + indent : "") +
                        "\"action=" + this.userAction +"\",\n" + 
                         indent+this.getOrdinal() +"attributes=" + Utils.getMapString(this.attributes)+",\n" +
        this.getIdClassStr() +indent + csspath +
          getIframeXpathData() +                        
        getFinalXpath()                        +
        indent + "\"tagName=" +      this.tagName          +"\",\n" +
        Utils.getRealBrowserOptionData() +
        indent + "\"Snapshot=" +     this.imageFile    +"\");";
    }
}
