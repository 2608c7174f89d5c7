/*
 * Represents an image map area and renders it as an ns_map_area script call. Unlike Button,
 * CheckBox, EditField and ImageLink, it writes its type entry on every call without looking at the
 * attributes. It then follows the shared order: action, ordinal, attributes, id/class, css path,
 * xpaths, tag name, browser options and snapshot.
 */
package com.ixrorio.script.elements;

import com.ixrorio.browser.Utils;

import pac1.Bean.ScriptFlowUtils;

public class ImageMap extends AbstractElement
{
    public final static String IMAGE_MAP = "IMAGE_MAP";
    
    public ImageMap ()
    {
        setType(IMAGE_MAP);
    }
    
    public  String getSimpleName(){
        return NS_MAP_AREA;
    }
    
    public String toString ()
    {
        String indent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		String csspath = "";

		if (this.getCssPath() != null && !this.getCssPath().trim().equals("")) {

			csspath = "\"csspath=" + getCssPath() + "\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		}

        return "ns_map_area" +
        "(\"" +      this.stepname         +"\",\n" +
        indent+"\"url=" +      this.href             +"\",\n" + 
        ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"Navigation=" + (this.navigation == 1 ? 1 : 0) + "\",\n" +  
        this.getHeaders() +
        indent + "\"type=" +        type    +"\",\n" +
                        indent + "\"action=" + this.userAction +"\",\n" + 
                      indent+this.getOrdinal()+"attributes=" +   Utils.getMapString(this.attributes )       +",\n" +
        this.getIdClassStr() +indent+ csspath +
          getIframeXpathData()   +                     
        getFinalXpath()                        +
        indent + "\"tagName=" +      this.tagName          +"\",\n" +
        Utils.getRealBrowserOptionData() +
        indent + "\"Snapshot=" +     this.imageFile        +"\");"; 
    }
}
