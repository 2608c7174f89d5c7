/*
 * Records form submissions as script elements. addHTMLFormsListeners registers the instance as a
 * capture-phase submit observer on each form present at call time, so forms added later are seen
 * only after another call. On a submit, on() takes the form the observer was attached to, Utils
 * gets the current URL as the href of the last recorded click, and a Form element built from the
 * form's attributes is passed to Utils.addClick.
 */
package com.ixrorio.chromium.browser;

import com.ixrorio.browser.Utils;
import com.ixrorio.script.elements.Form;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.dom.FormElement;
import com.teamdev.jxbrowser.dom.event.Event;
import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.event.Observer;

import java.util.List;

public class ChromeFormSubmitListener implements Observer<Event> {
  private final String className = "ChromeFormSubmitListener";
  public final static String ON_CHANGE = "change";
  private static final String ON_SUBMIT = "submit";
  private Browser browser;
  StringBuffer info = new StringBuffer();

  /**
   * Instantiates a new chrome form submit listener.
   *
   * @param browser the browser
   */
  public ChromeFormSubmitListener(Browser browser) {
    this.browser = browser;

  }

  /**
   * Adds the HTML forms listeners.
   *
   * @param document the document
   */
  public void addHTMLFormsListeners(Document document) {
    Utils.scriptLog.debugLog(className, "addHTMLFormsListeners", "", "",
        "Method Called.");

    // get() throws NoSuchElementException when the document has no root element.
    Element root = document.documentElement().filter(e -> e != null).get();

    List<Element> formList = root.findElementsByTagName("form");

    for (int i = 0; i < formList.size(); i++) {
      Element el = formList.get(i);
      // Removing the observer before adding it means a repeated call on the same document does not
      // register it twice on forms it already covers.
      el.removeEventListener(EventType.SUBMIT, this, true);
      el.addEventListener(EventType.SUBMIT, this, true);
    }
  }

  @Override
  public void on(Event event) {
    Utils.scriptLog.debugLog(className, "handleEvent", "", "", "Method Called.");
    // currentTarget is the form this observer was attached to, which the FormElement cast in
    // processFormSubmit relies on.
    Element element = (Element) event.currentTarget().filter(n -> n != null).get();
    processFormSubmit(event,element);
    
  }

  private void processFormSubmit(Event event,Element element) {
    Utils.scriptLog.debugLog(className, "processFormSubmit", "", "",
        "Method Called.");
    
    Utils.updateHrefOfLastClick(browser.url()); // i.e- update href of Last Click Element with Landing page URL
    dumpFormElement((FormElement) element);
  }

  private void dumpFormElement(FormElement formEl) {
    Utils.scriptLog.debugLog(className, "dumpFormElement", "", "",
        "Method Called.");

    StringBuffer info = new StringBuffer();
    String newValue = formEl.nodeValue();
    info.append(" NewValue = " + newValue);

    info.append(Utils.dumpAllAttributes(formEl));
    Form formElement = getFormElement(formEl);
    // This replaces the value attribute that getFormElement stored with the form's node value.
    formElement.setValue(newValue);
    
    Utils.addClick(browser, formElement);

  }

  /**
   * Gets the form element.
   *
   * @param eventTarget the event target
   * @return the form element
   */
  private Form getFormElement(Element eventTarget) {
    Utils.scriptLog.debugLog(className, "getFormElement", "", "", "Method Called.");
    String name = eventTarget.attributeValue("name");
    Form e = new Form();
    // The event type is submit, while the user action and the step name both use change.
    e.setEventType(ON_SUBMIT);
    e.setId(eventTarget.attributeValue("id"));
    e.setUserAction(ON_CHANGE);
    e.setName(name);
    e.setXpath(Utils.getXPath(eventTarget));
    e.setStepName(Utils.addStepName(browser.url(), eventTarget, ON_CHANGE));
    e.setValue(eventTarget.attributeValue("value"));
    e.setTagName(eventTarget.nodeName());
    e.setAttributes(Utils.getAllAttributes(eventTarget));
    e.setPageTimeStamp(System.currentTimeMillis());
    return e;
  }
}
