/*
 * Holds the data recorded for one page element and turns it into one line of script text. Setters
 * store the element details. setXpath and setIframeXpath split a "@@@@"-separated input into a
 * full xpath plus up to three alternative xpaths, each kept in its own field. Subclasses set their
 * type in the constructor and build their toString output from shared fragment builders:
 * getHeaders, getOrdinal, getIdClassStr, getIframeXpathData and getFinalXpath. Each builder
 * returns an empty string when its part is absent. Every builder reads the indent again from
 * ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) each time it is called.
 */
package com.ixrorio.script.elements;

import com.ixrorio.browser.Utils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import pac1.Bean.ScriptFlowUtils;

/**
 * The fields are package-private, so subclass toString methods in this package read them directly
 * instead of through the getters.
 */
public abstract class AbstractElement
{
    String   name;
    String   type;
    /**
     * This is the full xpath, the first "@@@@" part given to setXpath. It stays null until
     * setXpath runs, and getFinalXpath dereferences it.
     */
    String   xpath;
    String cssPath;
    /**
     * This is the full iframe xpath, the part of setIframeXpath's input before the first "@@@@".
     */
    String iframeXpath;
    
    // minimalXpath stores the minimal version of the xpath
    String                   minimalXpath             = "";
    
    //intended for iframe minimal Xpath
    String                   minimalIframeXpath       = "";
    
    //minimalChromeTypeXpath stores the minimal chrome style version of the xpath
    String                   minimalChromeTypeXpath   = "";
    
    //Intended for Text Based xpath relative(*) to the selected element
    String                   txtBasedXpath            = "";
    String                   value;
    String                   tagName;
    String                   userAction;
    String                   id                       = "";
    String                   classAttribute           = "";
    String                   eventType;
    String                   description;
    Map                      attributes;
    String                   stepname;
    String                   href;
    String                   simpleName;
    String action;
    String                   imageFile;
    /**
     * The ordinal is rendered only when it is above 1; see getOrdinal.
     */
    int ordinal;
    /**
     * setContent stores this already collapsed and quote-escaped; it starts empty.
     */
    String content = "";
    /**
     * Only AbstractElement.toString writes this out, as a coordinates= entry.
     */
    String clickCoOrdinates = "";

    /**
     * Holds the entries already joined by setHeaders. While it is empty, getHeaders emits nothing.
     */
    String headers = "";
    
    /**
     * This is rendered as Navigation=1 only when it is exactly 1; any other value prints 0.
     */
    int navigation = 0;
    
    /**
     * For a set {A, B} stored by setHeaders, this returns indent + A",\n + indent + B",\n. The
     * closing quote, comma and newline after the last entry are added here, because setHeaders
     * only places them between entries.
     */
    public String getHeaders() {
    	String hdrs = "";

    	if(this.headers != null && !this.headers.isEmpty())
    		hdrs = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + this.headers + "\",\n";

    	return hdrs;
    }
    
	/**
	 * The entries are joined in the set's iteration order, using the indent current at this call.
	 * An empty set stores "", so getHeaders then returns nothing.
	 */
	public void setHeaders(Set<String> headers) {		
		this.headers = String.join("\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent)
				, headers);
	}

	public String getClickCoOrdinates(){
        return this.clickCoOrdinates;
    }

    public void setClickCoOrdinates(String clickCoOrdinates){
        this.clickCoOrdinates = clickCoOrdinates;
    }
    
    /**
     * These are script function names; each subclass's getSimpleName returns one of them.
     */
    public static String     NS_BUTTON                = "ns_button";
    public static String     NS_EDIT_FIELD            = "ns_edit_field";
    public static String     NS_CHECK_BOX             = "ns_check_box";
    public static String     NS_FORM_SUBMIT           = "ns_form";
    public static String     NS_MAP_AREA              = "ns_map_area";
    public static String     NS_LINK                  = "ns_link";
    public static String     NS_BROWSER               = "ns_browser";
    public static String     NS_RADIO_GROUP           = "ns_radio_group";
    public static String     NS_ELEMENT               = "ns_element";
    public static String     NS_LIST                  = "ns_list";
    public static String     NS_SPAN                  = "ns_span";
    public static String     NS_TEXT_AREA             = "ns_text_area";
    public static String NS_SCROLL = "ns_scroll";
    public static String NS_TAB_ACTION = "ns_tab_action";
    public static String NS_MOUSE_HOVER = "ns_mouse_hover";

    /**
     * This starts as the wall-clock milliseconds at construction and is exposed through
     * getPageTimeStamp and setPageTimeStamp.
     */
    long                     pageThinkTime            = System
                                                              .currentTimeMillis();
    ArrayList<String> commentList = null;
    public ArrayList<String> getCommentList() {
		return commentList;
	}

	/**
	 * The given list reference itself is stored and returned by getCommentList, so later changes
	 * made by the caller show through.
	 */
	public void setCommentList(ArrayList<String> commentList) {
		if(this.commentList == null)
			this.commentList  = new ArrayList<String>();
		this.commentList = commentList;
	}

	public String getName()
    {
        return name;
    }

    public void setName (String name)
    {
        this.name = name;
    }
    
    public String getType ()
    {
        return type;
    }

    public void setType (String type)
    {
        this.type = type;
    }
    
	public void setCssPath(String cssPath) {
		this.cssPath = cssPath;

	}
	
	public String getCssPath() {
		return cssPath;

	}

    /**
     * Returns only the trimmed part before the first "@@@@", not the raw input.
     */
    public String getXpath ()
    {
        return this.xpath;
    }
    public String getIframeXpath(){
    	return this.iframeXpath;
    }

    public void setXpath (String xpath)
    {
        try{
            this.xpath          = xpath.split("@@@@")[0].trim();
            
            // Each helper splits the raw input again. A part missing from it leaves that field's
            // earlier value in place, so "a@@@@b" updates only xpath and minimalXpath.
            setMinimalXpath(xpath);
            setMinimalChromeTypeXpath(xpath);
            setTxtBasedXpath(xpath);
        }catch(Exception e)
        {
            Utils.scriptLog.stackTraceLog("AbstractElement", "setXpath", "", "", "Exception: ", e);
        }
    }
    /**
     * This uses the same split as setXpath but with two parts: the first is the full iframe xpath
     * and the second, if present, the minimal one.
     */
    public void setIframeXpath (String iframeXpath)
    {
        try{
            this.iframeXpath          = iframeXpath.split("@@@@")[0].trim();
            
            setIframeMinimalXpath(iframeXpath);
        }catch(Exception e)
        {
            Utils.scriptLog.stackTraceLog("AbstractElement", "setIframeXpath", "", "", "Exception: ", e);
        }
    }

    /**
     * Takes the second part. Input with no second part returns early and keeps the previous value.
     * That includes "a@@@@", because split drops trailing empty parts.
     */
    public void setMinimalXpath (String xpath)
    {
        String []parts = xpath.split("@@@@");

        if(parts.length < 2)
            return ;

        minimalXpath    = parts[1].trim();
    }

    /**
     * Takes the third part, if present; otherwise the earlier chrome-style value stays.
     */
    public void setMinimalChromeTypeXpath (String xpath)
    {
        String []parts = xpath.split("@@@@");

        if(parts.length < 3)
            return ;

        minimalChromeTypeXpath    = parts[2].trim();
    }
    
    public void setIframeMinimalXpath(String iframeXpath){
    	String []parts = iframeXpath.split("@@@@");

        if(parts.length < 2)
            return ;

        minimalIframeXpath    = parts[1].trim();
    }
    
    /**
     * Takes the fourth part; any parts beyond the fourth are ignored.
     */
    public void setTxtBasedXpath  (String xpath)
    {
        String []parts = xpath.split("@@@@");

        if(parts.length >= 4)
        	txtBasedXpath    = parts[3].trim();
    }

    /**
     * Emits an ID line and then a class line, each only when its value is non-empty. For example,
     * id "x" with no class gives indent + "ID=x",\n.
     */
    public String getIdClassStr()
    {
    	String idClass = "";

    	if(!this.getId().equals(""))
    	{
    		idClass = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"ID=" + this.getId() + "\",\n";
    	}
    	if(!this.getClassAttribute().equals(""))
    	{
    		idClass += ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"class=" + this.getClassAttribute() + "\",\n";
    	}

    	return idClass;

    }
    
    /**
     * Nothing is emitted unless iframeXpath holds non-blank text. Then the minimal iframe xpath,
     * if any, comes first as IFRAMEXPATH and the full one follows as IFRAMEXPATH1. Every entry
     * ends with a newline plus indent, so the fragment that follows it in subclass output
     * (getFinalXpath) already starts indented.
     */
    public String getIframeXpathData(){
    	    	
    	    String data = "";
    	    
        String newIndent =  ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
	       	 if(this.iframeXpath != null && !this.iframeXpath.trim().equals(""))
             {
	       		 if(!this.minimalIframeXpath.trim().equals(""))
	             {
	       			data   += "\"IFRAMEXPATH=" + this.minimalIframeXpath +"\",\n" 
	       			 + newIndent;
	             }
	       		
	       		if(!this.iframeXpath.trim().equals(""))
                {
                    data   += "\"IFRAMEXPATH1=" + this.iframeXpath +"\",\n" 
                          + newIndent;
                    
                }
                
             }
		
		return data;
		
    	
    }

    /**
     * Emits up to four entries in the order text-based, chrome-type minimal, minimal, full,
     * skipping empty ones. The first entry is keyed xpath, and each later one is keyed xpath plus
     * the count of entries before it. For example, with T, no chrome value, M and X the result is
     * "xpath=T", "xpath1=M", "xpath2=" + getProperXpath(X). An indent follows an entry only when a
     * later field is non-empty, so the last entry ends in a bare newline.
     */
    public String getFinalXpath()
    {
        String newIndent =  ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);

        String data = "";

        // Counts the entries written so far; the count becomes the key suffix for the next entry.
        int i = 0;

        if(!this.txtBasedXpath.equals(""))
        {
            
            // Skips the trailing indent when no other entry follows.
            data   = "\"xpath=" + this.txtBasedXpath +"\",\n" 
            	   + (xpath.isEmpty() && minimalChromeTypeXpath.isEmpty() && minimalXpath.isEmpty() ? "" : newIndent)  ;
            i++;  
        }

        if(!this.minimalChromeTypeXpath.equals(""))
        {
            if(i > 0)
            {
                data += "\"xpath" + i +"=" + this.minimalChromeTypeXpath +"\",\n" +
                        (xpath.isEmpty() && minimalXpath.isEmpty() ? "" : newIndent);
            }
            else
            {
                data += "\"xpath=" + this.minimalChromeTypeXpath +"\",\n" +
                        (xpath.isEmpty() && minimalXpath.isEmpty() ? "" : newIndent);
            }
            
            i++;
        }

        if(!this.minimalXpath.equals(""))
        {
            if(i > 0)
            {
                data += "\"xpath" + i +"=" + this.minimalXpath +"\",\n" +
                        (xpath.isEmpty() ? "" : newIndent);
            }
            else
            {
                data += "\"xpath=" + this.minimalXpath +"\",\n" +
						(xpath.isEmpty() ? "" : newIndent);
            }
            
            i++;
        }
        
        if(!this.xpath.equals(""))
        {
            if(i > 0) { 
            	// Only the full xpath passes through Utils.getProperXpath; the other entries are
            	// written as stored.
            	data += "\"xpath" + i +"=" + Utils.getProperXpath(xpath) +"\",\n";
            }
            else
            {
                data += "\"xpath=" + Utils.getProperXpath(xpath) +"\",\n";
            }
            
        }

        return data;
    }
    
    public String getValue ()
    {
        return value;
    }
    
    public void setValue (String value)
    {
        this.value = value;
    }

    public String getTagName ()
    {
        return tagName;
    }

    public void setTagName (String tagName)
    {
        this.tagName = tagName;
    }

    public String getUserAction ()
    {
        return userAction;
    }
    
    public void setUserAction (String userAction)
    {
        this.userAction = userAction;
    }

    /**
     * Removes \n and \r\n line breaks on read, while the stored value keeps them.
     */
    public String getClassAttribute ()
    {
        return classAttribute.replaceAll("\\r?\\n","");
    }

    public void setClassAttribute (String classAttribute)
    {
        this.classAttribute = classAttribute;
    }
    
    public String getId ()
    {
        return id;
    }
    
    public void setId (String id)
    {
        this.id = id;
    }
    
    public String getEventType ()
    {
        return eventType;
    }

    public void setEventType (String eventType)
    {
        this.eventType = eventType;
    }
    
    public String getDescription ()
    {
        return description;
    }

    public void setDescription (String description)
    {
        this.description = description;
    }
    
    public Map getAttributes ()
    {
        return attributes;
    }

    public void setAttributes (Map attributes)
    {
        this.attributes = attributes;
    }
    
    public long getPageTimeStamp()
    {
        return pageThinkTime;
    }

    public void setPageTimeStamp(long timestamp)
    {
        this.pageThinkTime = timestamp;
    }
    
	public String getStepName() {
		return this.stepname;
	}
    public void setStepName(String stepname)
    {
        this.stepname = stepname;
    }
    
    public String getHref(){
        return this.href;
    }
    
    public void setHref(String href){
        this.href = href;
    }

    public String getAction(){
        return this.action;
    }
    
    public void setAction(String action){
        this.action = action;
    }
    public String getImageFile(){
        return this.imageFile;
    }
    
    public void setImageFile(String imageFile){
        this.imageFile = imageFile;
    }
    
    public  abstract String getSimpleName();
   
    public int getIntOrdinal(){
        return ordinal;
    }
    /**
     * Values of 1 or less render nothing. Ordinal 3 gives "ordinal=3",\n plus an indent, which
     * lets subclasses place it directly before attributes=.
     */
    public String getOrdinal(){
      String ord =""; 
      if(ordinal > 1)
          ord = "\"ordinal=" + ordinal + "\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
       return ord;
    }

    public void setOrdinal(int i){
        ordinal = i;
        
    }
    public String getContent(){
        // Trims again on read.
        return this.content.trim();
    }
    /**
     * For example, the input  say   "hi"  is stored as say \"hi\".
     */
    public void setContent(String value){
        // collapse whitespace and escape double quotes for the script output
        this.content  = value.replaceAll("\\s+", " ").trim().replaceAll("\"", "\\\\\"");
        
    }
    
    public int getNavigation(){
       return this.navigation;
   }
   
   public void setNavigation(int navigation){
	   this.navigation = navigation;
   }
   
    long pageLoadTime = 0L;
    
    public long getPageLoadTime(){
    	return pageLoadTime;
    }
    
    public void setPageLoadTime(long pageLoadTime){
    	this.pageLoadTime = pageLoadTime;
    }
    
    /**
     * This generic rendering prints each field as stored, so unset fields appear as null. Each
     * element class here replaces it with its own call.
     */
    public String toString()
    {
    	String indent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
    	return "ns_abstract_element" +
        "(\"" +this.name +"\",\n" +
        indent+"\"url=" +this.href +"\",\n" + 
        ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"Navigation=" + (this.navigation == 1 ? 1 : 0) + "\",\n" + 
        indent + "\"type=" + this.type + "\",\n" + indent +
        "\"xpath=" + this.xpath +"\",\n" + indent + 
        "\"value=" + this.value +"\",\n" + indent +
        "\"tagName=" + this.tagName +"\",\n" + indent + 
        "\"userAction=" + this.userAction +"\",\n" + indent +
        "\"id=" + this.id + "\",\n" + indent +
        "\"eventType=" + this.eventType + "\",\n" + indent +
        "\"description=" + this.description+"\",\n" +indent+
        "attributes=" + Utils.getMapString(this.attributes ) +",\n" + indent +
        "\"coordinates="+ this.clickCoOrdinates + "\",\n" + indent +
        "\"Snapshot=" +this.imageFile +"\");";
    }
}
