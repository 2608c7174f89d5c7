/*
 * Script element for a JavaScript checkpoint: checkPointData stores eight strings at once, and
 * toString renders them as an ns_js_checkpoint call with one argument per line.
 */
package com.ixrorio.chromium.browser;

import com.ixrorio.script.elements.AbstractElement;

import pac1.Bean.ScriptUtilsBean;

public class CheckPointElement  extends AbstractElement{

    /**
     * Fields start as empty strings; checkPointData must not pass null for propertyName, property2
     * or valueType, because toString calls equals on them.
     */
    String checkPointName = "";
    String value = "";
    String valueType = "";
    String propertyName = "";
    String CSSPath= "";
    String operator = "";
    /**
     * property2 and cssPath2 hold the second property and CSS path, printed as propertyName1 and
     * cssPath1 only in the "dom element" form.
     */
    String property2= "";
    String cssPath2= "";
    
    @Override
    public String getSimpleName() {
        // NS_EDIT_FIELD is inherited from AbstractElement.
        return NS_EDIT_FIELD;
    }
    
    public void checkPointData(String checkPointName, String value, String valueType, String propertyName, String CSSPath, String operator, String property2, String cssPath2) {
        this.checkPointName = checkPointName;
        this.value = value;
        this.valueType = valueType;
        this.propertyName = propertyName;
        this.CSSPath = CSSPath;
        this.operator = operator;
        this.property2 = property2;
        this.cssPath2 = cssPath2;
    }
    
    @Override
    public String toString() {
        String string = "";
        // The attribute name "class" is rewritten to "className" in the fields themselves, so
        // toString changes state. Repeated calls still give the same output, since "className" no
        // longer matches.
        if(propertyName.equals("class"))
            propertyName = "className";
        
        if(property2.equals("class"))
            property2 = "className";
        
        // The "dom element" form prints value=NA and adds propertyName1 and cssPath1. The other
        // form wraps the value in escaped quotes, with its backslashes, quotes and newlines escaped.
        if(valueType.equals("dom element")) {
            string = "ns_js_checkpoint(\"" + checkPointName + "\", \n" +
                    indent(8) + "\"value=NA\", \n" +
                    indent(8) + "\"valueType=" + valueType + "\", \n" +
                    indent(8) + "\"propertyName=" + propertyName + "\", \n" +
                    indent(8) + "\"propertyName1=" + property2 + "\", \n" +
                    indent(8) + "\"cssPath1=" + cssPath2 + "\", \n" +
                    indent(8) + "\"cssPath=" + CSSPath + "\", \n" +
                    indent(8) + "\"operator=" + operator + "\");";
        } else {
            // Example: name cp1, type "js String" and value ok give a first line
            // ns_js_checkpoint("cp1", followed by a line of eight spaces and "value=\"ok\"", and
            // so on until the operator argument closes the call with );.
            string = "ns_js_checkpoint(\"" + checkPointName + "\", \n" +
                    indent(8) + "\"value=\\\"" + ScriptUtilsBean.escapeStr(value).replace("\n", "\\n") + "\\\"\", \n" +
                    indent(8) + "\"valueType=" + valueType + "\", \n" +
                    indent(8) + "\"propertyName=" + propertyName + "\", \n" +
                    indent(8) + "\"cssPath=" + CSSPath + "\", \n" +
                    indent(8) + "\"operator=" + operator + "\");";
        }
        return string;
    }
    
    /**
     * Builds a string of pads spaces; a count of zero or less gives an empty string.
     */
    private String indent(int pads) {
        String spaces = "";
        for (int i = 0; i < pads; i++) {
            spaces += " ";
        }
        return spaces;
    }

}
