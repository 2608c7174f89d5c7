/*
 * Records user clicks on a browser page as script elements. Listeners for "click" are attached in
 * capture mode, either once on the first element that getElementsByTagName("*") returns or on each
 * anchor, button, clickable input, span, area and img, and each attach first removes the same
 * listener so repeated calls keep one registration. handleEvent hands the clicked target to
 * dumpEvent, which picks a builder by tag name. Each add* method fills a Link, ImageLink, Button,
 * Span, ImageMap or generic ScriptElement with event type, xpath, ordinal, attributes and step
 * name, then passes it with the browser to Utils.addClick.
 */
package com.ixrorio.browser;

import com.ixrorio.script.elements.Button;
import com.ixrorio.script.elements.ImageLink;
import com.ixrorio.script.elements.ImageMap;
import com.ixrorio.script.elements.Link;
import com.ixrorio.script.elements.ScriptElement;
import com.ixrorio.script.elements.Span;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.dom.DOMElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MouseEvent;
import org.w3c.dom.html.HTMLImageElement;

public class ClickListener implements EventListener {
	/**
	 * Event name used both to register listeners and as the user action stored on every recorded
	 * element.
	 */
	public static final String ON_CLICK = "click";
	StringBuffer info = new StringBuffer();
	private Browser browser;
    /**
     * Tag passed to every debug log call so log lines can be traced to this class.
     */
    private String className = "ClickListener";
        	
	public ClickListener(Browser b) {
		this.browser = b;
	}
	/**
	 * Event handler for clicks on the listened elements.
	 */
	public void handleEvent(Event event) {
        Utils.scriptLog.debugLog(this.className, "handleEvent", "", "", "Method Called.");
		// The cast assumes only mouse events reach this listener, which holds because it is only
		// ever registered for "click".
		MouseEvent mouseEvent = (MouseEvent) event;
		// getTarget, not getCurrentTarget, is used so the innermost clicked element is recorded
		// even when the listener sits on an ancestor, as it does after
		// addAllHTMLElementsListeners.
		dumpEvent(mouseEvent, (Element) mouseEvent.getTarget());
	}
	void dumpEvent(MouseEvent event, Element clickedElement) {
        Utils.scriptLog.debugLog(this.className, "dumpEvent", "", "", "Method Called. Event Type: " + event.getType() + 
        		       "\r\n Tag Name = " + clickedElement.getTagName());
		// The page URI is stored as the last click location before any element is built, for every
		// tag including ones that are not recorded.
		Utils.updateHrefOfLastClick(clickedElement.getBaseURI());
		// Tag names are compared case-insensitively; select and option clicks are only logged and
		// produce no script element.
		if(clickedElement.getTagName().equalsIgnoreCase("a")){
			String value = null != clickedElement.getFirstChild() ? clickedElement.getFirstChild().getNodeValue() : null;
			addLinkElement(event, clickedElement);
		} else if(clickedElement.getTagName().equalsIgnoreCase("img")){
			HTMLImageElement target = (HTMLImageElement) clickedElement;
			String alt = clickedElement.getAttribute("alt");
			addImgLinkElement(event, clickedElement);
		} else if(clickedElement.getTagName().equalsIgnoreCase("input")){
			String altValue = clickedElement.getAttribute("alt");
			String type = clickedElement.getAttribute("type");
			// getAttribute gives "" for a missing attribute, so an input with no type matches no
			// branch and is not recorded; checkbox, radio and text inputs are also not recorded.
			if (type.equalsIgnoreCase("button") || type.equalsIgnoreCase("submit") || type.equalsIgnoreCase("reset")) {
				addBtnElement(event, clickedElement);
			} else if (type.equalsIgnoreCase("image")) {
				// An input of type image is recorded like an img, so addImgLinkElement can set its
				// type to "IMAGE".
				addImgLinkElement(event, clickedElement);
			} else if (type.equalsIgnoreCase("checkbox") || type.equalsIgnoreCase("radio")
					|| type.equalsIgnoreCase("text")) {
			}
		} else if(clickedElement.getTagName().equalsIgnoreCase("area")){
			//AreaElement
        	Utils.scriptLog.debugLog(this.className, "dumpEvent", "", "", "Tag Name = " + clickedElement.getTagName());
        	// An area inside an image map is recorded as an ImageMap named by its alt text.
        	addImgMapElement(event, clickedElement);
		} else if(clickedElement.getTagName().equalsIgnoreCase("select")
				|| clickedElement.getTagName().equalsIgnoreCase("option")) {
			//SelectElement
        	Utils.scriptLog.debugLog(this.className, "dumpEvent", "", "", "Event Type: " + event.getType() + 
     		       "\r\n Tag Name = " + clickedElement.getTagName());
		} else if(clickedElement.getTagName().equalsIgnoreCase("span") ){
			// Spans are recorded with their class and text.
			addSpanElement(event, clickedElement);
		}else if (clickedElement.getTagName().equalsIgnoreCase("button") ){
			// A button tag shares the input-button path; addBtnElement adds its text content only
			// for this tag.
			addBtnElement(event, clickedElement);
		} else {
        	Utils.scriptLog.debugLog(this.className, "dumpEvent", "", "", "Unhandled Tag-Child Node == " 
			+ clickedElement.getTagName());
			// Any other tag, such as a div reached through the root capture listener, becomes a
			// generic ScriptElement.
			addAbstractElement(event, clickedElement);			
		}
	}

    /**
     * Attaches one capturing listener to the first element in document order, normally the root,
     * so clicks on any descendant reach handleEvent with the descendant as target.
     */
    public void addAllHTMLElementsListeners(Document doc) {
        Utils.scriptLog.debugLog(this.className, "addAllHTMLElementsListeners", "", "", "Method Called.");
        NodeList domHList = doc.getElementsByTagName("*");
    	DOMElement rootElement = (DOMElement)domHList.item(0);
 		// Removing before adding keeps exactly one registration when this is called again for the
 		// same document.
 		rootElement.removeEventListener(ON_CLICK, this, true);
 		rootElement.addEventListener(ON_CLICK, this, true);
    }

    /**
     * Attaches the listener to each element of the tags that dumpEvent records, instead of to the
     * root.
     */
    public void addHTMLElementsListeners(Document doc) {
        Utils.scriptLog.debugLog(this.className, "addHTMLElementsListeners", "", "", "Method Called.");
        //Anchors
        
        NodeList domHList = doc.getElementsByTagName("a");
        for (int i = 0; i < domHList.getLength(); i++) {
        	DOMElement anchorElem = (DOMElement)domHList.item(i);
    		// Remove-then-add means reprocessing the same page never registers the listener twice
    		// on one anchor.
    		anchorElem.removeEventListener(ON_CLICK, this, true);
    		anchorElem.addEventListener(ON_CLICK, this, true);
		}
        
        //Buttons
        domHList = doc.getElementsByTagName("button");
        for (int i = 0; i < domHList.getLength(); i++) {
        	DOMElement btnElement = (DOMElement)domHList.item(i);
        	btnElement.removeEventListener(ON_CLICK, this, true);
        	btnElement.addEventListener(ON_CLICK, this, true);
		}
        
        //InputElements
        domHList = doc.getElementsByTagName("input");
        for (int i = 0; i < domHList.getLength(); i++) {
        	DOMElement inputElement = (DOMElement)domHList.item(i);
        	// The type is read to skip inputs such as text fields, which dumpEvent would not
        	// record anyway.
        	String type = inputElement.getAttribute("type");
        	// Only clickable input types get a listener
        	if(type.equalsIgnoreCase("submit")
        			|| type.equalsIgnoreCase("button")
        			|| type.equalsIgnoreCase("image")
        			|| type.equalsIgnoreCase("reset")){
        		
        		inputElement.removeEventListener(ON_CLICK, this, true);
        		inputElement.addEventListener(ON_CLICK, this, true);
        	}
		}

        //Spans
        domHList = doc.getElementsByTagName("span");
        for (int i = 0; i < domHList.getLength(); i++) {
        	DOMElement spanElement = (DOMElement)domHList.item(i);
    		spanElement.removeEventListener(ON_CLICK, this, true);
    		spanElement.addEventListener(ON_CLICK, this, true);
		}
        
        //Area Element
        domHList = doc.getElementsByTagName("area");
        for (int i = 0; i < domHList.getLength(); i++) {
        	DOMElement areaElement = (DOMElement)domHList.item(i);
    		areaElement.removeEventListener(ON_CLICK, this, true);
    		areaElement.addEventListener(ON_CLICK, this, true);
		}
        
        //Images
        domHList = doc.getElementsByTagName("img");
        for (int i = 0; i < domHList.getLength(); i++) {
        	DOMElement imgElement = (DOMElement)domHList.item(i);
    		imgElement.removeEventListener(ON_CLICK, this, true);
    		imgElement.addEventListener(ON_CLICK, this, true);
		}
        
	}
    /**
     * Builds a Link whose content is the anchor's whole text content, including text inside nested
     * elements.
     */
    private void addLinkElement(MouseEvent event, Element clickedElement) {
        Utils.scriptLog.debugLog(this.className, "addLinkElement", "", "", "Method Called.");
        Link sElement = new Link();
        sElement.setTagName(clickedElement.getTagName());
        sElement.setContent(clickedElement.getTextContent());
        sElement.setEventType(event.getType());	
        sElement.setUserAction(ON_CLICK);
        sElement.setXpath(Utils.getXPath(clickedElement));
        // The ordinal is worked out by Utils with the browser.
        sElement.setOrdinal(Utils.getOrdinalValue(clickedElement, this.browser));
        sElement.setAttributes(Utils.getAllAttributes(clickedElement));
        sElement.setStepName(Utils.addStepName(clickedElement.getBaseURI()));
        // Utils.addClick receives the finished element; all fields must be set before this call.
        Utils.addClick(this.browser, sElement);
    }
    /**
     * Builds an ImageLink for an img or an image input, naming it by alt text and falling back to
     * the name attribute.
     */
    private void addImgLinkElement(MouseEvent event, Element clickedElement) {
        Utils.scriptLog.debugLog(this.className, "addImgLinkElement", "", "", "Method Called.");
        String alt = clickedElement.getAttribute("alt");
        String type = clickedElement.getAttribute("type");
        // Relies on getAttribute returning "" for a missing alt; for example alt absent and
        // name="go" gives the name "go".
        if(alt.equals("")){
        	alt = clickedElement.getAttribute("name");
        }
        ImageLink sElement = new ImageLink();
        sElement.setEventType(event.getType());	
        sElement.setUserAction(ON_CLICK);
        sElement.setName(alt);
        sElement.setContent(clickedElement.getTextContent());
        // An img normally has no type attribute, so its type stays unset; an input of type image
        // gets "IMAGE".
        if(type.equalsIgnoreCase("image")){
        	sElement.setType(type.toUpperCase());
        }
        sElement.setOrdinal(Utils.getOrdinalValue(clickedElement, this.browser));
        sElement.setTagName(clickedElement.getTagName());
        sElement.setXpath(Utils.getXPath(clickedElement));
        sElement.setStepName(Utils.addStepName(clickedElement.getBaseURI()));
        sElement.setAttributes(Utils.getAllAttributes(clickedElement));
        
        Utils.addClick(browser, sElement);
    }
    /**
     * Builds a Button for input buttons and button tags, naming it by the name attribute and
     * falling back to alt.
     */
    private void addBtnElement(MouseEvent event, Element clickedElement) {
        Utils.scriptLog.debugLog(this.className, "addBtnElement", "", "", "Method Called.");
        String name = clickedElement.getAttribute("name");
        if(name.equals("")){
        	name = clickedElement.getAttribute("alt");
        }
        Button sElement = new Button();
        
        sElement.setEventType(event.getType());	
        // The type is stored in upper case, so type="submit" becomes "SUBMIT"; a button tag
        // without a type attribute stores "".
        sElement.setType(clickedElement.getAttribute("type").toUpperCase());
        sElement.setUserAction(ON_CLICK);
        sElement.setName(name);
        sElement.setXpath(Utils.getXPath(clickedElement));
        sElement.setStepName(Utils.addStepName(clickedElement.getBaseURI()));
        sElement.setOrdinal(Utils.getOrdinalValue(clickedElement, browser));
        sElement.setTagName(clickedElement.getTagName());
        // Only a button tag carries text between its tags, so content is set just for it.
        if(clickedElement.getTagName().equalsIgnoreCase("button")){
        	sElement.setContent(clickedElement.getTextContent());
        }
        sElement.setAttributes(Utils.getAllAttributes(clickedElement));
        Utils.addClick(browser, sElement);
    }  
    /**
     * Builds a Span identified by its class attribute.
     */
    private void addSpanElement(MouseEvent event, Element clickedElement) {
        Utils.scriptLog.debugLog(this.className, "addSpanElement", "", "", "Method Called.");
        String classLoc = clickedElement.getAttribute("class");
        Span sElement = new Span();
        sElement.setEventType(event.getType());	
        sElement.setUserAction(ON_CLICK);
        sElement.setClassname(classLoc);
        sElement.setStepName(Utils.addStepName(clickedElement.getBaseURI()));
        sElement.setOrdinal(Utils.getOrdinalValue(clickedElement, browser));
        sElement.setXpath(Utils.getXPath(clickedElement));
        sElement.setTagName(clickedElement.getTagName());
        sElement.setContent(clickedElement.getTextContent());
        // The span's text is stored as both content and value.
        sElement.setValue(clickedElement.getTextContent());
        sElement.setAttributes(Utils.getAllAttributes(clickedElement));

        Utils.addClick(browser, sElement);
    }
    /**
     * Builds an ImageMap for an area, using alt as the name.
     */
    private void addImgMapElement(MouseEvent event, Element clickedElement) {
        Utils.scriptLog.debugLog(this.className, "addImgMapElement", "", "", "Method Called.");
        String alt = clickedElement.getAttribute("alt");
        ImageMap sElement = new ImageMap();
        sElement.setEventType(event.getType());	
        sElement.setUserAction(ON_CLICK);
        sElement.setName(alt);
        sElement.setXpath(Utils.getXPath(clickedElement));
        sElement.setStepName(Utils.addStepName(clickedElement.getBaseURI()));
        sElement.setOrdinal(Utils.getOrdinalValue(clickedElement, browser));
        sElement.setTagName(clickedElement.getTagName());
        sElement.setAttributes(Utils.getAllAttributes(clickedElement));

        Utils.addClick(browser, sElement);
    }
    /**
     * Builds a plain ScriptElement for tags without a dedicated type, named by the name attribute.
     */
    private void addAbstractElement(MouseEvent event, Element clickedElement) {
        Utils.scriptLog.debugLog(this.className, "addAbstractElement", "", "", "Method Called.");
        String name = clickedElement.getAttribute("name");
        ScriptElement sElement = new ScriptElement();
        sElement.setEventType(event.getType());	
        sElement.setUserAction(ON_CLICK);
        sElement.setName(name);
        sElement.setXpath(Utils.getXPath(clickedElement));
        
        NodeList allNodes = clickedElement.getChildNodes();        
        // Each pass overwrites the value, so it ends as the node value of the last child; for
        // <div>Hi<b>x</b></div> the last child is an element, whose node value is null, and with
        // no children setValue is never called.
        for (int i = 0; i < allNodes.getLength(); i++) {
        	sElement.setValue(allNodes.item(i).getNodeValue());
		}
        
        sElement.setStepName(Utils.addStepName(clickedElement.getBaseURI()));
        sElement.setOrdinal(Utils.getOrdinalValue(clickedElement, browser));
        sElement.setTagName(clickedElement.getTagName());
        sElement.setAttributes(Utils.getAllAttributes(clickedElement));
        Utils.addClick(browser, sElement);
    }

}
