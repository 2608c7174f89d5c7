/*
 * Holds the recorded properties of one page element and turns them into pieces of a script step.
 * setXpath and setIframeXpath take raw strings whose variants are separated by "@@@@" and spread
 * them into the main and minimal xpath fields. setIframeXpath also builds the iFrameLocator array
 * from "$IFRAMEn=value" tokens. Getters such as getFinalXpath, getIframeXpathData, getIdClassStr,
 * getOrdinal and getHeaders return quoted key=value fragments with ScriptFlowUtils indentation,
 * which a toString concatenates into one call; subclasses supply getSimpleName.
 */
package com.ixrorio.script.elements;

import com.cav.script.element.RecordingElementDTO;
import com.ixrorio.browser.Utils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pac1.Bean.ScriptFlowUtils;

public abstract class AbstractElement
{

	String name;
	String type;
	String xpath;
	String cssPath;
	String iframeXpath;
	/**
	 * The variant xpath fields start as "" so that getFinalXpath and getIframeXpathData can test
	 * them with isEmpty even when the raw string never carried that variant.
	 */
	String minimalXpath ="";
	String minimalIframeXpath ="";
	String minimalChromeTypeXpath ="";
	String txtBasedXpath ="";
	
	String value;
	String tagName;
	String userAction;
	String id = "";
	String classAttribute = "";
	String eventType;
	String description;
	Map attributes;

	String stepname;
	String href;
	String simpleName;
	String action;
	String imageFile;
	int ordinal;
	String content = "";
	String clickCoOrdinates = "";
    String headers = "";
    int navigation = 0;
    long pageLoadTime = 0;
    /**
     * Slot i-1 describes iframe level $IFRAMEi; stays null until setIframeXpath finds at least one
     * numbered key or setIFrameLocator is called.
     */
    RecordingElementDTO.Locators[] iFrameLocator = null;
    
	
    /**
     * Returns "" when nothing was set; otherwise it adds a leading indent and closes the last
     * header. For a set of a and b, headers is a",\n<indent>b and this returns
     * <indent>a",\n<indent>b",\n.
     */
    public String getHeaders() {
		String heads = "";
		if (headers != null && !headers.isEmpty()) {
			heads = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + headers + "\",\n"; 
		}
		return heads; 
	}
	
    /**
     * The set's iteration order decides the header order in the script.
     */
    public void setHeaders(Set<String> headerSet) {
		this.headers = String.join("\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent), headerSet) ;
	}
	
 	public String getClickCoOrdinates() {
 		return clickCoOrdinates;
 	}

 	public void setClickCoOrdinates(String clickCoOrdinates) {
 		this.clickCoOrdinates = clickCoOrdinates;
 	}
	
	
    public static String NS_BUTTON = "ns_button";
    public static String NS_EDIT_FIELD = "ns_edit_field";
    public static String NS_CHECK_BOX = "ns_check_box";
    public static String NS_FORM_SUBMIT = "ns_form";
    public static String NS_MAP_AREA = "ns_map_area";
    public static String NS_LINK = "ns_link";
    public static String NS_BROWSER = "ns_browser";
    public static String NS_RADIO_GROUP = "ns_radio_group";
    public static String NS_ELEMENT = "ns_element";
    public static String NS_LIST = "ns_list";
    public static String NS_SPAN = "ns_span";
    public static String NS_TEXT_AREA = "ns_text_area";
    public static String NS_SCROLL = "ns_scroll";
    public static String NS_TAB_ACTION = "ns_tab_action";
    public static String NS_MOUSE_HOVER = "ns_mouse_hover";
    
	// Initial think time is current time.
	long pageThinkTime = System.currentTimeMillis();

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

	public String getType() {
		return type;
	}

	/**
	 * Maps the upper-cased type to the step verb, for example "checkbox" gives "check". An unknown
	 * type is returned unchanged in its original casing, and a null type falls back to "click".
	 */
	public String getNoCodeScriptType() {
    	String scriptStepDescription = "";
		if (this.type != null) {
            switch (this.type.toUpperCase()) {
                case "BROWSER":	case "BROWSE":	scriptStepDescription = "go"; break;
                case "TEXTAREA":	scriptStepDescription = "input"; break;
                case "RADIO":	scriptStepDescription = "selectRadio"; break;
                case "CHECKBOX": scriptStepDescription = "check"; break;
                case "SELECTION_LIST":	scriptStepDescription = "dropdown"; break;
                case "SELECT":	scriptStepDescription = "select"; break;
                case "TEXT":	scriptStepDescription = "input"; break;
                case "PASSWORD":	scriptStepDescription = "input"; break;
                case "SCROLL":	scriptStepDescription = "scroll"; break;
                case "SPAN":	scriptStepDescription = "span"; break;
                case "BUTTON":	case "IMAGE":	case "IMAGE_SUBMIT": case "ELEMENT":
                case "ABSTRACT": case "FORM_SUBMIT": case "LINK": case "IMAGE_LINK":	scriptStepDescription = "click"; break;
                case "KEYDOWN":	 scriptStepDescription = "sendkeys"; break;
                case "TAB-ACTION":	scriptStepDescription = "switchTab"; break;
                default:	scriptStepDescription = type;
            }
        }else{
			scriptStepDescription = "click";
		}
        return scriptStepDescription;
    }

	public void setType(String type) {
		this.type = type;
	}

	public void setCssPath(String cssPath) {
		this.cssPath = cssPath;
	}
	
	public String getCssPath() {
		return this.cssPath;
	}
	
	public String getXpath()
	{
		return xpath;
	}

	public String getIframeXpath()
	{
		return iframeXpath;
	}

	public void setXpath(String xpath)
	{
		try {
			this.xpath = xpath.split("@@@@")[0].trim();
			setMinimalXpath(xpath);
			setMinimalChromeTypeXpath(xpath);
			setTxtBasedXpath(xpath);
		} catch (Exception e) {
			this.xpath = "";
			Utils.scriptLog.stackTraceLog("AbstractElement", "setXpath", "", "",
					"Exception: ", e);
		}
	}
	
	/**
	 * A null argument fails at the first split and is only logged, so iframeXpath and
	 * iFrameLocator keep their previous values.
	 */
	public void setIframeXpath(String iframeXpath)
	{
		try {
			this.iframeXpath = iframeXpath.split("@@@@")[0].trim();
			setIframeMinimalXpath(iframeXpath);
			
			// Fetching iFrameLocator from iframeXpath
			String xpathRawStr = iframeXpath == null ? "" : iframeXpath;
			// Segment 0 holds the original iframe xpaths and segment 1 the modified ones, each as
			// whitespace-separated tokens such as $IFRAME1=value.
			String[] xpathVariants = xpathRawStr.split("@@@@");
			String orignalXpaths = xpathVariants.length > 0 ? xpathVariants[0].trim() : "";
			String modifiedXpaths = xpathVariants.length > 1 ? xpathVariants[1].trim() : "";
			TreeMap<Integer, String> orignalIframeMap = new TreeMap<>();
			TreeMap<Integer, String> modifiedIframeMap = new TreeMap<>();
			if (!orignalXpaths.isEmpty()) {
			    String[] xpathMappings = orignalXpaths.split("\\s+");
			    for (String xpathMapping : xpathMappings) {
			        String xpathMappingTrim = xpathMapping.trim();
			        if (xpathMappingTrim.isEmpty()) {
			            continue;
			        }
			        int idx = xpathMappingTrim.indexOf('=');
			        // The idx > 0 test drops tokens that have no '=' or that start with one. The
			        // split happens at the first '=', so any later '=' stays inside the value.
			        if (idx > 0) {
			            String key = xpathMappingTrim.substring(0, idx).trim();
			            String value = xpathMappingTrim.substring(idx + 1).trim();
			            Pattern pattern = Pattern.compile("\\$IFRAME(\\d+)");
			            Matcher matcher = pattern.matcher(key);
			            // find matches anywhere in the key, so x$IFRAME2 counts as level 2. A
			            // repeated level keeps its last value, and a number too large for int
			            // throws, which ends parsing in the outer catch.
			            if (matcher.find()) {
			                int num = Integer.parseInt(matcher.group(1));
			                orignalIframeMap.put(num, value);
			            }
			        }
			    }
			}
			if (!modifiedXpaths.isEmpty()) {
			    String[] xpathMappings = modifiedXpaths.split("\\s+");
			    for (String xpathMapping : xpathMappings) {
			        String xpathMappingTrim = xpathMapping.trim();
			        if (xpathMappingTrim.isEmpty()) {
			            continue;
			        }
			        int idx = xpathMappingTrim.indexOf('=');
			        if (idx > 0) {
			            String key = xpathMappingTrim.substring(0, idx).trim();
			            String value = xpathMappingTrim.substring(idx + 1).trim();
			            Pattern pattern = Pattern.compile("\\$IFRAME(\\d+)");
			            Matcher matcher = pattern.matcher(key);
			            if (matcher.find()) {
			                int num = Integer.parseInt(matcher.group(1));
			                modifiedIframeMap.put(num, value);
			            }
			        }
			    }
			}
			// The array is sized by the highest level seen in either map, and missing levels get
			// empty strings. For example, original $IFRAME1 and $IFRAME3 with modified $IFRAME2
			// give three locators, each pairing whatever original and modified value exists for
			// that level. With no numbered keys, iFrameLocator is left as it was.
			int maxIndex = 0;
			if (!orignalIframeMap.isEmpty()) {
			    maxIndex = Math.max(maxIndex, orignalIframeMap.lastKey());
			}
			if (!modifiedIframeMap.isEmpty()) {
			    maxIndex = Math.max(maxIndex, modifiedIframeMap.lastKey());
			}
			if (maxIndex >  0) {
				iFrameLocator = new RecordingElementDTO.Locators[maxIndex];
				for (int i = 1; i <=maxIndex; i++) {
					String originalXpath = orignalIframeMap.containsKey(i) ? orignalIframeMap.get(i) : "";
					String modifiedXpath = modifiedIframeMap.containsKey(i) ? modifiedIframeMap.get(i) : "";
					iFrameLocator[i - 1] = new RecordingElementDTO.Locators(
					    originalXpath != null ? originalXpath.trim() : "",
					    modifiedXpath != null ? modifiedXpath.trim() : "",
					    "", "", "", "", "", "", ""
					);
				}
			}
			
		} catch (Exception e) {
			Utils.scriptLog.stackTraceLog("AbstractElement", "setIframeXpath", "", "",
					"Exception: ", e);
		}
	}
	
	/**
	 * With fewer than two segments, minimalXpath keeps its previous value; the same rule holds for
	 * the sibling setters below at their own segment index.
	 */
	public void setMinimalXpath(String xpath){
		String[] pathArr = xpath.split("@@@@");
		if (pathArr.length < 2){
			return;
		}
		minimalXpath = pathArr[1].trim();
	}
    
	public void setMinimalChromeTypeXpath(String xpath){
		String[] pathArr = xpath.split("@@@@");
		if (pathArr.length < 3){
			return;
		}
		minimalChromeTypeXpath = pathArr[2].trim();
	}

	
	 /**
	  * Reads segment 1 of the iframe string into minimalIframeXpath.
	  */
	 public void setIframeMinimalXpath(String xpath){
			String[] pathArr = xpath.split("@@@@");
			if (pathArr.length < 2){
				return;
			}
			minimalIframeXpath = pathArr[1].trim();
		}
	 
	 public void setTxtBasedXpath(String xpath){
			String[] pathArr = xpath.split("@@@@");
			if (pathArr.length < 4){
				return;
			}
			txtBasedXpath = pathArr[3].trim();
		}
	 
	
	/**
	 * Emits an indented "ID=" line and an indented "class=" line, each only when its value is
	 * non-empty.
	 */
	public String getIdClassStr(){
		String idClassStr = "";
		if (!getId().equals("")){
			idClassStr += ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"ID=" + getId() + "\",\n";
		}
		if (!getClassAttribute().equals("")){
			idClassStr += ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"class=" + getClassAttribute() + "\",\n";
		}
		return idClassStr;
	}
	
	/**
	 * Returns "" when no iframe xpath is set. Otherwise it returns the minimal variant as
	 * IFRAMEXPATH, then the full one as IFRAMEXPATH1, each followed by an indent for the next
	 * line.
	 */
	public String getIframeXpathData() {
		if(iframeXpath != null && !iframeXpath.trim().equals("")) {
		String headerIndent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		
		String otherXpath ="";
		
		if (!minimalIframeXpath.trim().equals("")){
			otherXpath += "\"IFRAMEXPATH=" + minimalIframeXpath + "\",\n";
			otherXpath += headerIndent;
		}
		
		if (!iframeXpath.trim().equals("")){
			otherXpath += "\"IFRAMEXPATH1=" + iframeXpath + "\",\n";
			otherXpath += headerIndent;
		}
		return otherXpath;
		}
		return "";
	}
	
	/**
	 * Emits the xpath variants in a fixed order: text-based, chrome-type, minimal, then the main
	 * xpath through Utils.getProperXpath. The first one present is named "xpath=", and later ones
	 * are numbered by cnt. For example, with only text-based and main present, the output is
	 * "xpath=<txt>", an indent, then "xpath1=<main>". The final entry has no trailing indent.
	 */
	public String getFinalXpath()
	{
		String xpathDetails = "";
		String headerIndent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		int cnt = 0;
		
		if (txtBasedXpath != null && !txtBasedXpath.isEmpty()) {
			xpathDetails = "\"xpath=" + txtBasedXpath + "\",\n";
			// The indent is added only when a main xpath will follow.
			xpathDetails += xpath.isEmpty() ? "" : headerIndent;
			cnt++;
		}
		
		if (minimalChromeTypeXpath != null && !minimalChromeTypeXpath.isEmpty()) {
			if(cnt > 0) {

				xpathDetails += "\"xpath"+cnt+"=" + minimalChromeTypeXpath + "\",\n";
				xpathDetails += headerIndent;
			}
			else {
				xpathDetails += "\"xpath=" + minimalChromeTypeXpath + "\",\n";
				xpathDetails += xpath.isEmpty() ? "" : headerIndent;
			}
			
			cnt++;
		}

		
		if (minimalXpath != null && !minimalXpath.isEmpty()) {
			if(cnt > 0) {
				xpathDetails += "\"xpath"+cnt+"=" + minimalXpath + "\",\n";
				xpathDetails += headerIndent;
			}
			else {
				xpathDetails += "\"xpath=" + minimalXpath + "\",\n";
				xpathDetails += headerIndent;
			}
			cnt++;
		}

		if (xpath != null && !xpath.isEmpty()) {
			if(cnt > 0) {
				xpathDetails += "\"xpath"+cnt+"=" + Utils.getProperXpath(xpath) + "\",\n";
			}
			else {
				xpathDetails += "\"xpath=" + Utils.getProperXpath(xpath) + "\",\n";
			}
		}
		
		return xpathDetails;
	}

	public String getValue()
	{
        return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getTagName()
	{
		return tagName;
	}

	public void setTagName(String tagName)
	{
		this.tagName = tagName;
	}

	public String getUserAction()
	{
		return userAction;
	}

	public void setUserAction(String userAction)
	{
		this.userAction = userAction;
	}

	public String getClassAttribute()
	{
		// Strips line breaks so the class value stays on one script line.
		return classAttribute.replaceAll("\\r?\\n", ""); //Remove Line breaks
	}

	public void setClassAttribute(String classAttribute)
	{
		this.classAttribute = classAttribute;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getEventType()
	{
		return eventType;
	}

	public void setEventType(String eventType)
	{
		this.eventType = eventType;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Map getAttributes()
	{
		return this.attributes;
	}

	public void setAttributes(Map attributes)
	{
		this.attributes = attributes;
	}

	/**
	 * Returns the pageThinkTime field, which defaults to the creation time of the element.
	 */
	public long getPageTimeStamp() {
		return pageThinkTime;
	}

	public void setPageTimeStamp(long pageThinkTime) {
		this.pageThinkTime = pageThinkTime;
	}

	public String getStepName()
	{
		return stepname;
	}

	public void setStepName(String stepname)
	{
		this.stepname = stepname;
	}

	public String getHref()
	{
		return href;
	}

	public void setHref(String href)
	{
		this.href = href;
	}

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public String getImageFile()
	{
		return imageFile;
	}

	public void setImageFile(String imageFile)
	{
		this.imageFile = imageFile;
	}

	public int getIntOrdinal() {
		return ordinal;
	}
	
	/**
	 * Returns "" for ordinal 0 or 1. For 3, it returns "ordinal=3" followed by an indent for the
	 * next line.
	 */
	public String getOrdinal()
	{
		String otherOrdinal = "";
		if (ordinal > 1){
			otherOrdinal += "\"ordinal=" + ordinal + "\",\n";
			otherOrdinal += ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		}
		return otherOrdinal;
	}
	
	public void setOrdinal(int ordinal)
	{
		this.ordinal = ordinal;
	}

	public String getContent()
	{
		return this.content.trim();
	}

	/*
	 * This content to set for the element
	 */
	public void setContent(String content)
	{
		// Collapses whitespace runs to single spaces, trims, then backslash-escapes double quotes
		// so the content fits inside a quoted script string. For example, say  "hi" becomes say
		// \"hi\".
		content = content.replaceAll("\\s+", " ");
		content = content.trim();
		content = content.replaceAll("\"", "\\\\\"");
		this.content = content;
	}

	/**
	 *@return the commentList
	 */
	public ArrayList<String> getCommentList() {
		return commentList;
	}
	
	
	/**
	 * @param commentList the commentList to set
	 */
	public void setCommentList(ArrayList<String> commentList) {
		// After this, the field holds exactly the passed list, including null.
		if (this.commentList == null) {
			this.commentList = new ArrayList<String>();
		}
		this.commentList = commentList;	
	}
	
	
	public int getNavigation() {
		return navigation;
	}

	public void setNavigation(int navigation) {
		this.navigation = navigation;
	}
    public abstract String getSimpleName();

   	public long getPageLoadTime() {
   		return pageLoadTime;
   	}

   	public void setPageLoadTime(long pageLoadTime) {
   		this.pageLoadTime = pageLoadTime;
   	}
   	
   	
   	public RecordingElementDTO.Locators[] getIFrameLocator() {
		return iFrameLocator;
	}

	public void setIFrameLocator(RecordingElementDTO.Locators[] iFrameLocator) {
		this.iFrameLocator = iFrameLocator;
	}


	/**
	 * Prints the raw fields, so unset ones appear as "null". Navigation prints 1 only when the
	 * field is exactly 1, and 0 otherwise.
	 */
	@Override
	public String toString()
	{	String headerIndent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		return "ns_abstract_element(\"" + name + "\",\n" + 
				headerIndent + "\"url=" + href + "\",\n" +
				headerIndent + "\"Navigation=" + (navigation == 1 ? 1 : 0)  + "\",\n" +
				headerIndent + "\"type=" + type + "\",\n" + 
				headerIndent + "\"xpath=" + xpath + "\",\n" + 
				headerIndent + "\"value=" + value+ "\",\n" +
				headerIndent + "\"tagName=" + tagName + "\",\n" +
				headerIndent + "\"userAction=" + userAction + "\",\n" +
				headerIndent + "\"id=" + id + "\",\n" +
				headerIndent + "\"eventType=" + eventType + "\",\n" +
				headerIndent + "\"description=" + description + "\",\n" +
				headerIndent + "attributes="+ Utils.getMapString(attributes) + ",\n" +
				headerIndent + "\"coordinates=" + clickCoOrdinates + "\",\n" +
				headerIndent + "\"Snapshot=" + imageFile + "\");";
	}
}
