/*
 * Models a generic recorded element click with selection state and renders it as a script
 * statement. toString builds the statement under the ns_link call name even though getSimpleName
 * reports NS_ELEMENT, and it adds optional csspath and coordinates lines only when those values
 * are non-blank. The selected index and its text are kept through accessors but are not part of
 * the rendered statement.
 */
package com.ixrorio.script.elements;

import com.ixrorio.browser.Utils;

import pac1.Bean.ScriptFlowUtils;

public class ScriptElement extends AbstractElement {
    public static final String ELEMENT = "ELEMENT";
    int selectedIndex;
    String selectedIndexText;

    public ScriptElement() {
        this.setType(ELEMENT);
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setSelectedIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public String getSelectedIndexText() {
        return this.selectedIndexText;
    }

    public void setSelectedIndexText(final String selectedIndexText) {
        this.selectedIndexText = selectedIndexText;
    }

    @Override
    public String getSimpleName() {
        return NS_ELEMENT;
    }

    @Override
    public String toString() {
        String indent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
        String cssPath = "";
        String coordinates = "";
        // Null or blank css paths and click coordinates are dropped entirely; each present value
        // ends with an indent so the next piece lines up.
        if (this.getCssPath() != null && !this.getCssPath().trim().equals(""))
            cssPath = "\"csspath=" + this.getCssPath() + "\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
        if (this.getClickCoOrdinates() != null && !this.getClickCoOrdinates().trim().equals(""))
            coordinates = "\"coordinates=" + this.getClickCoOrdinates() + "\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
        // Here tagName precedes the csspath and coordinates lines, and the iframe and xpath text
        // follows them, ahead of the browser option data.
        String scriptStmt = "ns_link(\"" + this.stepname + "\",\n" +
                indent + "\"url=" + this.href + "\",\n" +
                ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"Navigation=" +
                ((this.navigation == 1) ? 1 : 0) + "\",\n" +
                getHeaders() +
                indent + "\"type=" + this.type + "\",\n" +
                indent + "\"action=" + this.userAction + "\",\n" +
                indent + getOrdinal() + "attributes=" + Utils.getMapString(this.attributes) + ",\n" +
                getIdClassStr() +
                indent + "\"tagName=" + this.tagName + "\",\n" +
                indent + cssPath +
                coordinates +
                getIframeXpathData() +
                getFinalXpath() +
                Utils.getRealBrowserOptionData() +
                indent + "\"Snapshot=" + this.imageFile + "\");";
        return scriptStmt;
    }


}
