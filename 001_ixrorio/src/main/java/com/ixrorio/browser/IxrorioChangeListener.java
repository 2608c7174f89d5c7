/*
 * Records a user's edits to form fields as script elements. When a registered element fires a DOM
 * "change" event, handleEvent passes it to dumpEvent. dumpEvent picks the element kind from the
 * tag name and input type and reads the control's current value. It then builds an EditField,
 * Radio, CheckBox, Select or TextArea through the matching get…Element helper and hands it, with
 * the Browser given to the constructor, to Utils.addClick. One of the two add…Listeners methods
 * must run on a document before any change there is seen; both detach and then re-attach this same
 * instance, so calling them again does not register it twice.
 */
package com.ixrorio.browser;

import com.ixrorio.script.elements.CheckBox;
import com.ixrorio.script.elements.EditField;
import com.ixrorio.script.elements.Radio;
import com.ixrorio.script.elements.Select;
import com.ixrorio.script.elements.TextArea;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.dom.DOMElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.html.HTMLDocument;
import org.w3c.dom.html.HTMLInputElement;
import org.w3c.dom.html.HTMLOptionElement;
import org.w3c.dom.html.HTMLSelectElement;
import org.w3c.dom.html.HTMLTextAreaElement;

import pac1.Bean.ScriptUtilsBean;

public class IxrorioChangeListener implements EventListener{
	
	/**
	 * The browser the recorded elements belong to; the helpers pass it to Utils.getOrdinalValue
	 * and dumpEvent passes it to Utils.addClick.
	 */
	private Browser browser;
	
	/**
	 * DOM event type name used both to attach and to detach this listener.
	 */
	public static final String ON_CHANGE			= "change";
	
	
	public IxrorioChangeListener(Browser browser){
		this.browser = browser;
	}
	
	/**
	 * Tag passed as the first argument of every debug log line from this class.
	 */
	private String className = "IxrorioChangeListener";
	StringBuffer info = new StringBuffer();

	/**
	 * Uses the element the listener is registered on (currentTarget), cast to Element, as the
	 * element to record.
	 */
	public void handleEvent(Event event) {
		Utils.scriptLog.debugLog(className, "handleEvent", "", "", "Method Called.");
		dumpEvent(event, (Element) event.getCurrentTarget());
	}

	/**
	 * The last href is updated from the element's base URI first, so it changes even when the tag
	 * matches none of the branches below and nothing is recorded.
	 */
	private void dumpEvent(Event event, Element targetElement) {
		Utils.scriptLog.debugLog(className, "dumpEvent", "", "", "Method Called.");
		
		Utils.updateHrefOfLastClick(targetElement.getBaseURI());
		
		Utils.scriptLog.debugLog(className, "dumpEvent", "", "", "Event Type: " + event.getType()+"\r\n Tag Name = "+targetElement.getTagName());
				
		if(targetElement.getTagName().equalsIgnoreCase("input")){						
					
			// getAttribute gives an empty string for a missing attribute, which is why "" stands
			// for an input with no type.
			String type = targetElement.getAttribute("type");			
			String attrAutoComplete = targetElement.getAttribute("autocomplete");
			String val = targetElement.getAttribute("value");
			// The recorded value is the control's live value property; for radio and checkbox this
			// is its value, not whether it is checked.
			val = ((HTMLInputElement)targetElement).getValue();
			
			// Text, untyped, password and any other input but a radio or checkbox whose
			// autocomplete is "on" or "off" are recorded as an EditField. Only text-like values
			// pass through escapeStr.
			if(type.equalsIgnoreCase("text") || type.equalsIgnoreCase("") || ((attrAutoComplete.equalsIgnoreCase("on")|| attrAutoComplete.equalsIgnoreCase("off")) && !type.equalsIgnoreCase("radio") && !type.equalsIgnoreCase("checkbox")) || type.equalsIgnoreCase("password")){					
				// Example: type="email" with autocomplete="off" lands here; the same input with no
				// autocomplete attribute matches no branch and is not recorded.
				EditField editObj = this.getEditElement(event, targetElement);
				editObj.setValue(ScriptUtilsBean.escapeStr(val));
				Utils.addClick(browser, editObj);
			}else if(type.equalsIgnoreCase("radio")){
				Radio editObj = this.getRadioElement(event, targetElement);
				editObj.setValue(val);
				Utils.addClick(browser, editObj);
			}else if(type.equalsIgnoreCase("checkbox")){
				CheckBox editObj = this.getCheckElement(event, targetElement);
				editObj.setValue(val);
				Utils.addClick(browser, editObj);
			}else if(type.equalsIgnoreCase("reset")){
				EditField editObj = this.getEditElement(event, targetElement);
				editObj.setValue(val);
				Utils.addClick(browser, editObj);
			}
						
		}else if(targetElement.getTagName().equalsIgnoreCase("select")){
						
			String val = "";
			
			// A single select records the selected option's value; a multiple select records the
			// selected options' display texts instead.
			if(!((HTMLSelectElement)targetElement).getMultiple()){
				val = ((HTMLSelectElement)targetElement).getValue();
			}else{
				HTMLCollection options = ((HTMLSelectElement)targetElement).getOptions();
				
				// join the selected option texts, escaping commas in each text
				for (int i = 0; i < options.getLength(); i++) {
					
					HTMLOptionElement option = (HTMLOptionElement)options.item(i);
					if(option.getSelected()){
						String str = option.getText();								
						// Commas inside a text become "%2C" so that ", " stays the only separator.
						// Example: selected texts "A,B" and "C" give "A%2CB, C". With nothing
						// selected the value stays "".
						if(str.contains(",")){
							str = str.replace(",", "%2C");
						}
						if(val.equals("")){
							val = str;
						}else{
							val = val + ", " + str;
						}
					}
				}
			}
			
			Select editObj = this.getSelectElement(event, targetElement);
			editObj.setValue(val);
			Utils.addClick(browser, editObj);
						
		}else if(targetElement.getTagName().equalsIgnoreCase("textarea")){
			
			String val = "";
			val = ((HTMLTextAreaElement)targetElement).getValue();
			// Textarea text is escaped the same way as text-like inputs.
			val = ScriptUtilsBean.escapeStr(val);
			TextArea editObj = this.getTextareaElement(event, targetElement);
			editObj.setValue(val);
			Utils.addClick(browser, editObj);
		}
		
	}
	
	/**
	 * Registers this listener in capture mode on every element in the document, form controls or
	 * not.
	 */
	public void addAllHTMLElementsListeners(Document doc) {
		Utils.scriptLog.debugLog(className, "addAllHTMLElementsListeners", "", "", "Method Called.");
		NodeList nodeList = doc.getElementsByTagName( "*" );
		
		for (int i = 0; i < nodeList.getLength(); i++) {
			DOMElement targetElement = (DOMElement) nodeList.item(i);

			// Removing before adding keeps a single registration per element when the document is
			// scanned again.
			targetElement.removeEventListener(IxrorioChangeListener.ON_CHANGE, this, true);
			targetElement.addEventListener(IxrorioChangeListener.ON_CHANGE, this, true);
		}
				
	}
	
	/**
	 * Registers this listener on a narrower set than addAllHTMLElementsListeners: inputs of type
	 * text, radio, checkbox or password, and every select and textarea. Untyped inputs, reset
	 * inputs and inputs that match only through autocomplete get no listener here, although
	 * dumpEvent can record them.
	 */
	public void addHTMLElementsListeners(Document doc) {
		Utils.scriptLog.debugLog(className, "addHTMLElementsListeners", "", "", "Method Called.");
		NodeList nodeList = ((HTMLDocument)doc).getElementsByTagName( "input" );			
		for (int i = 0; i < nodeList.getLength(); i++) {
			DOMElement targetElement = (DOMElement) nodeList.item(i);
			String type = targetElement.getAttribute( "type" );			
			if(type.equalsIgnoreCase("text") || type.equalsIgnoreCase("radio") || type.equalsIgnoreCase("checkbox") || type.equalsIgnoreCase("password")){
				targetElement.removeEventListener(IxrorioChangeListener.ON_CHANGE, this, true);
			 	targetElement.addEventListener(IxrorioChangeListener.ON_CHANGE, this, true);
			}
		} 
		
		nodeList = ((HTMLDocument)doc).getElementsByTagName( "select" );			
		for (int i = 0; i < nodeList.getLength(); i++) {
			DOMElement targetElement = (DOMElement) nodeList.item(i);							
			targetElement.removeEventListener(IxrorioChangeListener.ON_CHANGE, this, true);
			targetElement.addEventListener(IxrorioChangeListener.ON_CHANGE, this, true);			
		}
		
		nodeList = ((HTMLDocument)doc).getElementsByTagName( "textarea" );			
		for (int i = 0; i < nodeList.getLength(); i++) {
			DOMElement targetElement = (DOMElement) nodeList.item(i);							
			targetElement.removeEventListener(IxrorioChangeListener.ON_CHANGE, this, true);
			targetElement.addEventListener(IxrorioChangeListener.ON_CHANGE, this, true);			
		}
		
	}

	
	
	
	/**
	 * Fills an EditField from the element's attributes. The type is set only when the attribute is
	 * non-empty, upper-cased, so "password" becomes "PASSWORD"; an untyped input leaves the
	 * EditField's own default. The step name comes from the base URI and the ordinal from Utils
	 * with this browser.
	 */
	private EditField getEditElement(Event event, Element targetElement) {
	    
	    String Name = "";
	    Name = targetElement.getAttribute("name");	    
	    
	    EditField editObj = new EditField();
	    editObj.setEventType(event.getType());
	    
	    if(!targetElement.getAttribute("type").toUpperCase().equals(""))
	    {
	    	editObj.setType(targetElement.getAttribute("type").toUpperCase()); //Type
	    }
	    editObj.setId(targetElement.getAttribute("id"));
	    editObj.setXpath(Utils.getXPath(targetElement));
	    editObj.setUserAction("change");
	    
	    editObj.setName(Name);
	    
	    editObj.setStepName(Utils.addStepName(targetElement.getBaseURI()));
	    editObj.setOrdinal(Utils.getOrdinalValue(targetElement,browser));
	    
	    editObj.setTagName(targetElement.getTagName());
	    editObj.setAttributes(Utils.getAllAttributes(targetElement));
	    
	    return editObj;
	}
	
	/**
	 * Same as getEditElement but always sets the type, which is "CHECKBOX" for the inputs
	 * dumpEvent sends here.
	 */
	private CheckBox getCheckElement(Event event, Element targetElement) {
		    
	    String Name = "";
	    
	    Name = targetElement.getAttribute("name");
	    
	    CheckBox editObj = new CheckBox();
	    editObj.setEventType(event.getType());
	    
	    editObj.setType(targetElement.getAttribute("type").toUpperCase()); //Type
	    editObj.setId(targetElement.getAttribute("id"));
	    editObj.setUserAction("change");
	    
	    editObj.setName(Name);
	    
	    editObj.setXpath(Utils.getXPath(targetElement));
	    editObj.setStepName(Utils.addStepName(targetElement.getBaseURI()));
	    editObj.setOrdinal(Utils.getOrdinalValue(targetElement, browser));
	    editObj.setTagName(targetElement.getTagName());
	    editObj.setAttributes(Utils.getAllAttributes(targetElement));
	    
	    return editObj;
	}
	
	/**
	 * Same as getCheckElement; the type set is "RADIO" for the inputs dumpEvent sends here.
	 */
	private Radio getRadioElement(Event event, Element targetElement) {
		    
	    String Name = "";
	    
	    Name = targetElement.getAttribute("name");
	    
	    Radio editObj = new Radio();
	    editObj.setEventType(event.getType());
	    
	    editObj.setType(targetElement.getAttribute("type").toUpperCase()); //Type
	    editObj.setId(targetElement.getAttribute("id"));
	    editObj.setUserAction("change");
	    
	    editObj.setName(Name);
	    
	    editObj.setXpath(Utils.getXPath(targetElement));
	    editObj.setStepName(Utils.addStepName(targetElement.getBaseURI()));
	    editObj.setOrdinal(Utils.getOrdinalValue(targetElement, browser));
	    editObj.setTagName(targetElement.getTagName());
	    editObj.setAttributes(Utils.getAllAttributes(targetElement));
	    
	    return editObj;
	}
	
	/**
	 * Sets no type, because a textarea has no type attribute.
	 */
	private TextArea getTextareaElement(Event event, Element targetElement) {
	    
	    String Name = "";
	    Name = targetElement.getAttribute("name");	    
	    
	    TextArea editObj = new TextArea();
	    editObj.setEventType(event.getType());
	    
	    editObj.setId(targetElement.getAttribute("id"));
	    editObj.setUserAction("change");
	    
	    editObj.setName(Name);
	    
	    editObj.setXpath(Utils.getXPath(targetElement));
	    editObj.setStepName(Utils.addStepName(targetElement.getBaseURI()));
	    editObj.setOrdinal(Utils.getOrdinalValue(targetElement, browser));
	    editObj.setTagName(targetElement.getTagName());
	    editObj.setAttributes(Utils.getAllAttributes(targetElement));
	    
	    return editObj;
	}
	
	/**
	 * Unlike the other helpers, the name falls back to the id when the name attribute is missing.
	 * Example: <select id="city"> with no name is recorded with name "city".
	 */
	private Select getSelectElement(Event event, Element targetElement) {
	    
	    String Name = "";
	    
	    Name = targetElement.getAttribute("name");
	    
	    if(Name.equals("")){
	    	Name = targetElement.getAttribute("id");
	    }
	    
	    Select editObj = new Select();
	    editObj.setEventType(event.getType());
	    
	    editObj.setId(targetElement.getAttribute("id"));
	    editObj.setUserAction("change");
	    
	    editObj.setName(Name);
	    
	    editObj.setXpath(Utils.getXPath(targetElement));
	    editObj.setStepName(Utils.addStepName(targetElement.getBaseURI()));
	    editObj.setOrdinal(Utils.getOrdinalValue(targetElement, browser));
	    editObj.setTagName(targetElement.getTagName());
	    editObj.setAttributes(Utils.getAllAttributes(targetElement));
	    
	    return editObj;
	}
}
