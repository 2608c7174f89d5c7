/*
 * Holds one recorded browser action, such as its name, URL, method type, value, snapshot file and
 * locators. Subclasses turn it into script text through toString. setXpath splits an
 * "@@@@"-separated line into up to four XPath variants, and getFinalXpath joins the variants that
 * are set in reverse priority order for the script.
 */
package com.ixrorio.script.RDTelements;

import com.ixrorio.browser.Utils;

import java.util.ArrayList;
import java.util.Map;

import pac1.Bean.ScriptFlowUtils;

public abstract class RDTAbstractElement {

	/**
	 * Fields are package-private so the subclasses' toString methods read them directly.
	 */
	String name;
	String xpath;
	String value;
	String userAction;
	String url;
	String type;
	String imageFile;
	/**
	 * Read and written through getPageTimeStamp and setPageTimeStamp.
	 */
	long pageThinkTime;
	boolean isPageChange;
	String csspath;
	String id;
	String classAttribute;
	String eventType;
	String description;
	Map attributes;
	String tagName;
	/**
	 * These three variants start as "" so getFinalXpath can skip any variant the xpath line did
	 * not supply.
	 */
	String minimalXpath = "";
	String minimalChromeTypeXpath = "";
	String txtBasedXpath = "";
	
	/**
	 * Stays null until setCommentList is called.
	 */
	ArrayList<String> commentList = null;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getXpath() {
		return xpath;
	}

	/**
	 * Sets xpath. If xpath have 4 line then seting minimal xpath, minimal chome type xpath and text based xpath
	 * @param allXpathLine
	 */
	public void setXpath(String allXpathLine) {

		try {

			// The first segment is always the full XPath. A null line throws here and is logged,
			// so no field changes.
			this.xpath = allXpathLine.split("@@@@")[0].trim();

			setMinimalXpath(allXpathLine);

			setMinimalChromeTypeXpath(allXpathLine);
			
			setTxtBasedXpath(allXpathLine);
		} catch (Exception exe) {

			Utils.scriptLog.stackTraceLog("AbstractElement", "setXpath", "", "", "Exception: ", exe);
		}

	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getUserAction() {
		return userAction;
	}

	public void setUserAction(String userAction) {
		this.userAction = userAction;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImageFile() {
		return imageFile;
	}

	public void setImageFile(String imageFile) {
		this.imageFile = imageFile;
	}

	public long getPageTimeStamp() {
		return pageThinkTime;
	}

	public void setPageTimeStamp(long pageTimeStamp) {
		this.pageThinkTime = pageTimeStamp;
	}

	public boolean isPageChange() {
		return isPageChange;
	}

	public void setPageChange(boolean isPageChange) {
		this.isPageChange = isPageChange;
	}

	public String getCsspath() {
		return csspath;
	}

	public void setCsspath(String csspath) {
		this.csspath = csspath;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClassAttribute() {
		return classAttribute;
	}

	public void setClassAttribute(String classAttribute) {
		this.classAttribute = classAttribute;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Map getAttributes() {
		return attributes;
	}

	public void setAttributes(Map attributes) {
		this.attributes = attributes;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public void setMinimalXpath(String allXpathLine) {

		String[] allXpathArr = allXpathLine.split("@@@@");

		// With fewer than two segments, the previous value is kept rather than cleared. This
		// matters when setXpath runs again on the same element, and the next two setters behave
		// the same way.
		if (allXpathArr.length < 2)
			return;

		this.minimalXpath = allXpathArr[1].trim();
	}

	public void setMinimalChromeTypeXpath(String allXpathLine) {

		String[] allXpathArr = allXpathLine.split("@@@@");

		if (allXpathArr.length < 3)
			return;

		this.minimalChromeTypeXpath = allXpathArr[2].trim();
	}

	public void setTxtBasedXpath(String allXpathLine) {

		String[] allXpathArr = allXpathLine.split("@@@@");

		if (allXpathArr.length < 4)
			return;

		this.txtBasedXpath = allXpathArr[3].trim();
	}
	
	public String getFinalXpath() {
		String seperator = "@@@@";
		String temp = "";
		if (!txtBasedXpath.equals(""))
			temp = txtBasedXpath + seperator;

		if (!minimalChromeTypeXpath.equals(""))
			temp = temp + minimalChromeTypeXpath + seperator;

		if (!minimalXpath.equals(""))
			temp = temp + minimalXpath + seperator;

		if (!this.xpath.equals(""))
			temp = temp + this.xpath + seperator;

		// Strips the one trailing separator left after the last variant that was added; an
		// all-empty case returns "".
		if (temp.endsWith(seperator))
			temp = temp.substring(0, temp.lastIndexOf(seperator));

		return temp;
	}

	public ArrayList<String> getCommentList() {
		return commentList;
	}

	/**
	 * The field ends up as the passed list, null included.
	 */
	public void setCommentList(ArrayList<String> commentList) {
		if(this.commentList==null)
			this.commentList = new ArrayList<String>();
		this.commentList = commentList;
	}
	
	/**
	 * Default rendering: ns_web_url with Method set to the type field, then ns_start_page,
	 * ns_open_url and ns_end_page. It then opens another page with the same name and URL.
	 */
	public String toString() {

		return "nsApi.ns_web_url(\"" + name + "\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"URL=" + url
				+ "\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"Method=" + type + "\"\n"
				+ ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + ");\n\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent)
				+ "ns_start_page(\"" + name + "\", \"" + url + "\");\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent)
				+ "ns_open_url();" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "pageStatus = ns_end_page();\n\n"
				+ ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "ns_start_page(\"" + name + "\", \"" + url + "\");\n\n";

	}
}
