/*
 * Turns value changes in form fields into recorded send-key steps. addHTMLElementsListeners must
 * be called for a document first: it registers this observer for CHANGE on the root element in the
 * capture phase, so changes in any descendant reach on(). on() drops events from elements whose id
 * has the reserved prefix, and drops every event while the checkpoint popup flag is set. For the
 * rest it stores the target's CSS path in the cssPath field. It then passes inputs other than
 * radio and checkbox, selects and textareas to addSendElement, which reads that field, builds a
 * SendKey and hands it to Utils.addClickRDT.
 */
package com.ixrorio.chromium.browser;

import com.ixrorio.browser.Utils;
import com.ixrorio.chromium.util.CSSPathUtil;
import com.ixrorio.chromium.util.ChromeUtils;
import com.ixrorio.script.RDTelements.Click;
import com.ixrorio.script.RDTelements.SendKey;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.dom.InputElement;
import com.teamdev.jxbrowser.dom.OptionElement;
import com.teamdev.jxbrowser.dom.SelectElement;
import com.teamdev.jxbrowser.dom.TextAreaElement;
import com.teamdev.jxbrowser.dom.event.Event;
import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.event.Observer;

import java.util.List;
import java.util.concurrent.ExecutorService;

import pac1.Bean.ScriptUtilsBean;

/*
@Event.EventType_enum.CHANGE : This type of event can occur in text_Field, Password, Text Area, Select, Text Area, Radio type button 
 while we enter the data(Text_Field OR Password,Text Area) OR Select or Select at multiple Level
 */
public class ChromeRDTChangeListener implements Observer<Event> {
  String className = "ChromeRDTChangeListener";
  private Browser browser;
  private ExecutorService browserExecutor;
  /**
   * Written by on() just before addSendElement reads it, so it holds the path of the element whose
   * change is being recorded.
   */
  private String cssPath = "";
  private final String ON_CHANGE = "change";

  public ChromeRDTChangeListener(Browser browser, ExecutorService browserExecutor) {
    this.browser = browser;
    this.browserExecutor = browserExecutor;
  }

  public void addHTMLElementsListeners(Document document) {
    Utils.scriptLog.debugLog(className, "addHTMLElementsListeners", "", "", "Method Called.");
    // If the document has no root element, get() throws and no listener is registered.
    Element element = document.documentElement().filter(e -> e != null).get();
    // The third argument asks for the capture phase, so the root sees the change before handlers
    // on the field itself run.
    element.addEventListener(EventType.CHANGE, this, true);
  }

  @Override
  public void on(Event event) {
    Element target = (Element) event.target().filter(t -> t != null).get();
    String id = target.attributeValue("id");
    // A null id passes this check; only ids beginning with this exact prefix stop the event.
    if (id != null && id.startsWith("cavisson_element_")) {
      return;
    }
    // Static flag shared with the other listeners; while it is set no change is recorded.
    if (ChromeUtils.isCheckPointPopUpEnabled)
      return;

    Element parent = (Element) target.parent().filter(e -> e != null).get();
    try {
      // Climbs to BODY; if an ancestor is missing, get() throws, and the exception is logged
      // without stopping the recording.
      while (!parent.nodeName().equals("BODY")) {
        parent = (Element) parent.parent().filter(e -> e != null).get();
      }

    } catch (Exception ex) {
      Utils.scriptLog.stackTraceLog(className, "run", "", "", "Exception in getting Element Parent - ", ex);
    }

    Utils.scriptLog.debugLog(className, "dumpEvent", "", "", "Method Called. Event Type: " + event.type() + "\r\n Tag Name = " + target.nodeName());

    Utils.updateHrefOfLastClickRDT(browser.url());

    // Utils.generateCssPath is tried first against the main frame; only an empty result falls back
    // to CSSPathUtil with false as its second argument.
    cssPath = Utils.generateCssPath(browser.mainFrame().filter(f -> f != null).get(), target);
    if (cssPath.equals("")) {
      CSSPathUtil cssUtil = new CSSPathUtil();
      cssPath = cssUtil.cssPath(target, false);
    }
    // Computed once per event and stored on the step, so it reflects the browser state at the
    // moment of the change.
    boolean isPageChange = Utils.isPageChange(browser);
    if (target.nodeName().equalsIgnoreCase("input")) {
      String type = target.attributeValue("type");
      String autoCompleteValue = target.attributeValue("autocomplete");
      String inputValue = target.attributeValue("value");
      String _currentValue = ((InputElement) target).value();
      String _currentValue_1 = "";

      // Only these two types are skipped; text, password and every other input type are recorded.
      if (type.equalsIgnoreCase("radio") || type.equalsIgnoreCase("checkbox")) {
        // Radio buttons and checkboxes are not recorded as send-key steps
      } else {
        addSendElement(event, target, isPageChange);

      }

    } else if (target.nodeName().equalsIgnoreCase("select")) {

      addSendElement(event, target, isPageChange);

    }

    else if (target.nodeName().equalsIgnoreCase("textarea")) {
      addSendElement(event, target, isPageChange);
    }
  }

  /*Method Called for handling for CHANGE event which is available in Select, TEXTAREA and Text Fields in HTML*/
  private void addClickElement(Event event, Element target, boolean isPageChange) {
    try {
      String targetTmp = target.attributeValue("alt");
      if (targetTmp.equals(""))
        targetTmp = target.attributeValue("name");
      String name = Utils.addStepName(browser.url());
      Click click = new Click();
      click.setName(name);
      click.setUrl(browser.url());
      click.setXpath(Utils.getXPath(target));
      click.setType(target.attributeValue("type").toUpperCase());
      click.setPageTimeStamp(System.currentTimeMillis());
      click.setPageChange(isPageChange);
      click.setTagName(target.nodeName());
      click.setClassAttribute(target.attributeValue("class"));
      click.setId(target.attributeValue("id"));
      click.setEventType(event.type().value());
      click.setUserAction(ON_CHANGE);
      click.setCsspath(cssPath);
      click.setAttributes(Utils.getAllAttributes(target));
      Utils.addClickRDT(browser, click);

    }

    catch (Exception e) {
      Utils.scriptLog.stackTraceLog(className, "addClickElement", "", "", "Exception: ", e);

    }

  }

  /*Method Called for handling for CHANGE event which is available in Select, TEXTAREA and Text Fields in HTML*/
  private void addSendElement(Event event, Element target, boolean isPageChange) {
    try {
      String targetTmp = target.nodeName();
      if (targetTmp.equals(""))
        targetTmp = target.attributeValue("alt");
      String targetTmp2 = targetTmp;
      if (targetTmp2.equals(""))
        targetTmp2 = target.attributeValue("name");
      String name = Utils.addStepName(browser.url());
      SendKey sendKey = new SendKey();
      sendKey.setName(name);
      sendKey.setUrl(browser.url());
      sendKey.setXpath(Utils.getXPath(target));
      sendKey.setPageChange(isPageChange);

      // An empty type attribute leaves the step's type unset rather than storing an empty string.
      if (target.attributeValue("type").toUpperCase().equals(""))
        ;
      else
        sendKey.setType(target.attributeValue("type").toUpperCase());

      sendKey.setPageTimeStamp(System.currentTimeMillis());
      sendKey.setTagName(target.nodeName());
      sendKey.setClassAttribute(target.attributeValue("class"));
      sendKey.setId(target.attributeValue("id"));
      sendKey.setEventType(event.type().value());
      sendKey.setUserAction(ON_CHANGE);
      sendKey.setCsspath(cssPath);
      String selectedMultipleValue = "";
      // Handling Input Value - It can be any kind of input
      if (target.nodeName().equalsIgnoreCase("input")) {
        // Input and textarea values go through ScriptUtilsBean.escapeStr; select values below are
        // stored as they are.
        sendKey.setValue(ScriptUtilsBean.escapeStr(((InputElement) target).value()));

      } else if (target.nodeName().equalsIgnoreCase("textarea")) {
        sendKey.setValue(ScriptUtilsBean.escapeStr(((TextAreaElement) target).value()));
      } else if (target.nodeName().equalsIgnoreCase("select")) {
        // Handle for multi value
        if (!((SelectElement) target).isMultiple())
          // Handling single select element
          selectedMultipleValue = ((SelectElement) target).value();

        // handling for mutliple selected value
        // Making String of all selected option so that we can match
        else {
          List options = ((SelectElement) target).options();
          for (int i = 0; i < options.size(); i++) {

            OptionElement option = (OptionElement) options.get(i);

            // We need to select only selected option : option.isSelected()
            if (option.isSelected()) {
              Utils.scriptLog.debugLog(className, "dumpEvent", "", "", "nodeValue = " + option.attributeValue("value") + " innerText= " + option.innerText());
              String innerText = option.innerText();
              // Commas inside an option's text become %2C so the comma can separate options; for
              // selected options "Red" and "A,B" the value is "Red,A%2CB".
              if (innerText.contains(","))
                innerText = innerText.replace(",", "%2C");
              selectedMultipleValue = selectedMultipleValue.equals("") ? innerText : selectedMultipleValue + "," + innerText;
            }
          }
        }
        // With no option selected in a multiple select the value stays empty.
        sendKey.setValue(selectedMultipleValue);
      }

      sendKey.setAttributes(Utils.getAllAttributes(target));
      // Send-key steps go through the same Utils.addClickRDT call as click steps.
      Utils.addClickRDT(browser, sendKey);

    }

    catch (Exception e) {
      Utils.scriptLog.stackTraceLog(className, "addSendElement", "", "", "Exception: ", e);

    }

  }
}
