/*
 * Records form submissions as Form script elements. addHTMLFormsListeners casts the document to
 * HTMLDocument and registers this listener for "submit" in capture mode on each form, removing it
 * first so repeated calls keep one registration. On submit, handleEvent passes the form to
 * processFormSubmit, which stores the page URI as the last click location; dumpFormElement then
 * builds the Form through getFormElement and hands it with the browser to Utils.addClick.
 */
package com.ixrorio.browser;

import com.ixrorio.script.elements.Form;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.dom.DOMElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.html.HTMLDocument;
import org.w3c.dom.html.HTMLFormElement;

public class FormSubmitListener implements EventListener {
	private Browser browser;
    private String className = "FormSubmitListener";
	public static final String ON_CHANGE = "change";
	private final static String ON_SUBMIT ="submit";
	StringBuffer info = new StringBuffer();
	
	public FormSubmitListener(Browser b) {
		this.browser = b;
	}
    /**
     * Event handler for form submission.
     */
    public void handleEvent(Event event) {
        Utils.scriptLog.debugLog(this.className, "handleEvent", "", "", "Method Called.");
        // getCurrentTarget is the form the listener is registered on, which the HTMLFormElement
        // cast in processFormSubmit relies on.
        processFormSubmit(event, (Element) event.getCurrentTarget());
    }

    /**
     * Record a submitted form.
     * 
     * @param event
     * @param clickedElement
     */
    private void processFormSubmit(Event event, Element clickedElement) {
        Utils.scriptLog.debugLog(this.className, "processFormSubmit", "", "", "Method Called.");
        Utils.updateHrefOfLastClick(clickedElement.getBaseURI());
        dumpFormElement((HTMLFormElement) clickedElement);
		return ;
    }

    public void addHTMLFormsListeners(Document doc) {
        Utils.scriptLog.debugLog(this.className, "addHTMLFormsListeners", "", "", "Method Called.");
        
    	HTMLCollection formVector = ((HTMLDocument)doc).getForms();
        for (int i = 0; i < formVector.getLength(); i++) {
   			DOMElement domTarget = (DOMElement)formVector.item(i);
   			// Removing before adding keeps one registration per form when the same document is
   			// processed again.
   			domTarget.removeEventListener(ON_SUBMIT, this, true);
   			domTarget.addEventListener(ON_SUBMIT, this, true); 
   			
        }		
    }
	/**
	 * Build a Form script element
	 * 
	 * @param form
	 */
    private Form getFormElement(HTMLFormElement form) {
        Utils.scriptLog.debugLog(this.className, "getFormElement", "", "", "Method Called.");
		String name = form.getAttribute("name");
		Form sForm= new Form();
		// The event type is "submit" while the user action is stored as "change".
		sForm.setEventType("submit");
		sForm.setId(form.getAttribute("id"));
		sForm.setUserAction(ON_CHANGE);
		sForm.setName(name);
		sForm.setXpath(Utils.getXPath(form));
		sForm.setStepName(Utils.addStepName(form.getBaseURI()));
		// This value is taken from the value attribute, but dumpFormElement overwrites it.
		sForm.setValue(form.getAttribute("value"));
		sForm.setOrdinal(Utils.getOrdinalValue(form, browser));
		sForm.setTagName(form.getTagName());
	    sForm.setAttributes(Utils.getAllAttributes(form));
	    return sForm;
    }
    

	/**
	 * Dump a Form Element
	 * 
	 * @param form
	 */
    private void dumpFormElement(HTMLFormElement form) {
        Utils.scriptLog.debugLog(this.className, "dumpFormElement", "", "", "Method Called.");
		StringBuffer info = new StringBuffer();
		String nodeValue = form.getNodeValue();
		info.append(" NewValue = " + nodeValue);
		info.append(Utils.dumpAllAttributes(form));
		Form sForm= getFormElement(form);
		// For an Element, getNodeValue is null under DOM rules, so the recorded value ends as null
		// rather than the value attribute.
		sForm.setValue(nodeValue);
        Utils.addClick(browser, sForm);
	}
}
