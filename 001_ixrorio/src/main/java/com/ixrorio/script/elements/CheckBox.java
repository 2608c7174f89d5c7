/*
 * Represents a check box and renders it as an ns_check_box script call that ends with a value
 * entry. It keeps its own value field, defaulting to empty, and getValue and setValue read and
 * write it instead of the inherited one. Checked item labels are appended in order to a list whose
 * string form joins them with a pipe.
 */
package com.ixrorio.script.elements;

import com.ixrorio.browser.Utils;

import java.util.ArrayList;
import java.util.List;

import pac1.Bean.ScriptFlowUtils;

@SuppressWarnings("serial")
public class CheckBox extends AbstractElement
{
    public final static String   CHECKBOX = "CHECKBOX";
    
    /**
     * getValue, setValue and toString all use this field, so an unset value prints as "" rather
     * than null.
     */
    private String value = "";
    
    public CheckBox ()
    {
        setType(CHECKBOX);
    }
    
    /**
     * Holds items in insertion order. MyArrayList's toString joins them, so a, b, c gives a|b|c
     * and an empty list gives "".
     */
    List checkedItems = new MyArrayList ();

    
    /**
     * The index must be within 0..size-1; otherwise ArrayList throws IndexOutOfBoundsException.
     */
    public String getCheckedItems(int i)
    {
        return (String)checkedItems.get(i);
    }

    public void setCheckedItems(String checkedItem)
    {
        // Adding at index size appends the item, the same as add(item).
        int len = this.checkedItems.size ();
        this.checkedItems.add(len, checkedItem);        
    }
    
    // joins the checked items with '|'
    private class MyArrayList extends ArrayList
    {
        public String toString()
        {
            StringBuffer sb = new StringBuffer ();

            for(int i = 0; i < size(); ++i)
            {
                sb.append((String)get(i));
                
                // The separator goes only between items, so none trails the last one.
                if(i + 1 < size())
                    sb.append("|");
            }

            return sb.toString();
        }
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }
    
    public  String getSimpleName(){
        return NS_CHECK_BOX;
    }
    
    public String toString ()
    {
		String indent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);

		String mapString = Utils.getMapString(attributes);

		String csspath = "";

		if (this.getCssPath() != null && !this.getCssPath().trim().equals("")) {

			csspath = "\"csspath=" + getCssPath() + "\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		}
        // The type entry appears only when the attribute string has no type= in any case; unlike
        // Button, an empty type is not checked. The value entry prints this class's own field.
        return "ns_check_box" +
        "(\"" +      this.stepname         +"\",\n" +
        indent+"\"url=" +      this.href             +"\",\n" + 
        ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"Navigation=" + (this.navigation == 1 ? 1 : 0) + "\",\n" +
        this.getHeaders() +
        indent + (!mapString.toUpperCase().contains("type=".toUpperCase()) ? "\"type=" + type + "\",\n" + indent : "") +
                        "\"action=" + this.userAction +"\",\n" + 
                        indent+this.getOrdinal()+"attributes=" +   mapString                     +",\n"+ 
        this.getIdClassStr() +indent+ csspath +
         getIframeXpathData() +
        getFinalXpath()                        +
        indent + "\"tagName=" +      this.tagName          +"\",\n" +
        indent + "\"value=" +        this.value            +"\",\n" +
        Utils.getRealBrowserOptionData() +
        indent + "\"Snapshot=" +     this.imageFile    +"\");";
    }
}
