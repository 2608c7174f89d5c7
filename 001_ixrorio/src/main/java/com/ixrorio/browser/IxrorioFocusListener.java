/*
 * Records new values of text and password inputs on a "focuschange" event.
 * addHTMLElementsListeners attaches this listener in capture mode to inputs that are text,
 * password, reset or untyped, or that carry any autocomplete attribute. handleEvent casts each
 * event to MutationEvent and dumpEvent takes its newValue as the value. Only text and password
 * inputs are then turned into an EditField and passed to Utils.addClick; the other registered
 * inputs reach dumpEvent but are not recorded. Values are not escaped here, the step name is built
 * from the name attribute and no ordinal is set.
 */
package com.ixrorio.browser;

import com.ixrorio.script.elements.EditField;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.dom.DOMElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MutationEvent;
import org.w3c.dom.html.HTMLDocument;

public class IxrorioFocusListener implements EventListener{
	
	public static final String ON_FOCUSCHANGE = "focuschange";
	Browser browser;
		
	public IxrorioFocusListener(Browser browser){
		this.browser = browser;
	}
	
	private String className = "IxrorioFocusListener";

	StringBuffer info = new StringBuffer();

	@Override
	public void handleEvent(Event event) {
		Utils.scriptLog.debugLog(className, "handleEvent", "", "", "Method Called.");
		// Events delivered here must be MutationEvents; any other event type fails this cast.
		dumpEvent((MutationEvent)event, (Element) event.getCurrentTarget());		
	}

	private void dumpEvent(MutationEvent event, Element targetElement) {
		Utils.scriptLog.debugLog(className, "dumpEvent", "", "", "Method Called.");
		
		// The recorded value is the event's new value, not read back from the element.
		String val = event.getNewValue();
				
		if(targetElement.getTagName().equalsIgnoreCase("input")){						
					
			String type = targetElement.getAttribute( "type" );			
			
			if(type.equalsIgnoreCase("text") || type.equalsIgnoreCase("password")){									
				EditField editObj = this.getEditElement(event, targetElement);
				editObj.setValue(val);
				Utils.addClick(browser, editObj);
			}
		}
	}
	
	public void addHTMLElementsListeners(Document doc) {
		Utils.scriptLog.debugLog(className, "addHTMLElementsListeners", "", "", "Method Called.");
		NodeList nodeList = ((HTMLDocument)doc).getElementsByTagName( "input" );			
		for (int i = 0; i < nodeList.getLength(); i++) {
			DOMElement targetElement = (DOMElement) nodeList.item(i);
			String type = targetElement.getAttribute( "type" );
			
			String val = "";
			String attrAutoComplete = targetElement.getAttribute("autocomplete");
			// Detaching before attaching keeps one registration per input across repeated scans.
			if(type.equalsIgnoreCase("text") || type.equalsIgnoreCase("password") || type.equalsIgnoreCase("reset") || type.equalsIgnoreCase("") || !attrAutoComplete.equals("")){				
				targetElement.removeEventListener(IxrorioFocusListener.ON_FOCUSCHANGE, this, true);
				targetElement.addEventListener(IxrorioFocusListener.ON_FOCUSCHANGE, this, true);
			}
		}
					
	}
	
	private EditField getEditElement(Event event, Element targetElement) {
		Utils.scriptLog.debugLog(className, "getEditElement", "", "", "Method Called.");
	    
	    String Name = "";
	    Name = targetElement.getAttribute("name");
	    
	    EditField editObj = new EditField();
	    editObj.setEventType(event.getType());
	    
	    editObj.setId(targetElement.getAttribute("id"));
	    editObj.setUserAction("focuschange");
	    
	    editObj.setName(Name);
	    
	    // The step name is derived from the element's name attribute, where the change listener
	    // uses the page's base URI.
	    editObj.setStepName(Utils.addStepName(Name));
	    editObj.setXpath(Utils.getXPath(targetElement));
	    editObj.setTagName(targetElement.getTagName());
	    editObj.setAttributes(Utils.getAllAttributes(targetElement));
	    
	    return editObj;
	}

}
