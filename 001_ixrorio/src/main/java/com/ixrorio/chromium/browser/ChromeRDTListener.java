/*
 * Records mouse clicks as click steps. addAllHTMLElementsListeners registers this observer for
 * both MOUSE_DOWN and CLICK on the document root in the capture phase. A mousedown stores its
 * target's CSS path and XPath in the cssPath and xpath fields and records nothing. The click that
 * follows reuses them, computes the CSS path from its own target only if none was stored, and
 * addClickElement builds the step. Both fields are cleared after every click, so the pairing
 * depends on the mousedown arriving before its click.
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
import com.teamdev.jxbrowser.dom.event.Event;
import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.dom.event.MouseEvent;
import com.teamdev.jxbrowser.event.Observer;

import java.util.concurrent.ExecutorService;

import pac1.Bean.ScriptUtilsBean;

public class ChromeRDTListener implements Observer<Event> {
  private String className = "ChromeRDTListener";
  private Browser browser;
  private ExecutorService browserExecutor;
  /**
   * Set by storeCssPath on mousedown, or on click when still empty; reset to "" after each click.
   */
  private String cssPath = "";
  /**
   * Set only on mousedown; a click not preceded by one records an empty XPath.
   */
  private String xpath = "";

  public ChromeRDTListener(Browser browser1, ExecutorService browserExecutor) {
    this.browser = browser1;
    this.browserExecutor = browserExecutor;
  }

  public final String ON_CLICK = "click";

  public void addAllHTMLElementsListeners(Document document) {
    Utils.scriptLog.debugLog(className, "addAllHTMLElementsListeners", "", "", "Method Called.");

    Element element = document.documentElement().filter(root -> root != null).get();
    element.addEventListener(EventType.CLICK, this, true);
    // Both events come to the same on() method, which tells them apart by the event type value.
    element.addEventListener(EventType.MOUSE_DOWN, this, true);
  }

  @Override
  public void on(Event event) {
    Element target = (Element) event.target().filter(t -> t != null).get();
    String id = target.attributeValue("id");
    if (id != null && id.startsWith("cavisson_element_")) {
      return;
    }

    if (ChromeUtils.isCheckPointPopUpEnabled)
      return;

    if (event instanceof MouseEvent) {
      MouseEvent mouseEvent = (MouseEvent) event;
      Utils.scriptLog.debugLog(className, "dumpEvent", "", "", "event type is : " + mouseEvent.type().value());
      // The mousedown only remembers the element's paths; the step is built when the click event
      // follows.
      if (mouseEvent.type().value().equals("mousedown")) {
        storeCssPath(target);
        xpath = Utils.getXPath(target);
        Utils.scriptLog.debugLog(className, "dumpEvent", "", "", "stored css path is : " + cssPath + " | xpath is : " + xpath);
        return;
      }
    }

    Element parent = null;
    try {
      parent = (Element) target.parent().filter(t -> t != null).get();
      // Climbs to BODY; if an ancestor is missing, get() throws, and the exception is logged while
      // recording goes on.
      while (!parent.nodeName().equals("BODY")) {
        parent = (Element) parent.parent().filter(t -> t != null).get();
      }
    } catch (Exception ex) {
      Utils.scriptLog.stackTraceLog(className, "run", "", "", "Exception in getting Element Parent - ", ex);
    }

    Utils.scriptLog.debugLog(className, "dumpEvent", "", "", "Method Called. Event Type: " + event.type() + "\r\n Tag Name = " + target.nodeName());

    Utils.updateHrefOfLastClickRDT(browser.url());

    if (!event.type().value().equals("mousedown")) {
      // A click with no stored CSS path, for example one not preceded by a mousedown, computes it
      // from the click target here.
      if (cssPath.equals("")) {
        Utils.scriptLog.debugLog(className, "dumpEvent", "", "", "css path is empty in click action.");
        storeCssPath(target);
      }
    }
    boolean isPageChange = Utils.isPageChange(browser);
    // Select and option clicks record nothing here, but the stored paths are still cleared.
    if (target.nodeName().equalsIgnoreCase("select") || target.nodeName().equalsIgnoreCase("option")) {
      Utils.scriptLog.debugLog(className, "dumpEvent", "", "", "Handle select element in Change Listener");
      cssPath = xpath = "";
      return;
    }

    addClickElement(event, target, isPageChange);
    // Cleared so a later click without a mousedown does not take this element's paths.
    cssPath = xpath = "";
  }

  /*Records a click step for the clicked element*/
  private void addClickElement(Event event, Element target, boolean isPageChange) {
    try {
      String targetTmp = target.attributeValue("alt");
      if (targetTmp.equals(""))
        targetTmp = target.attributeValue("name");
      String name = Utils.addStepName(browser.url());
      Click click = new Click();
      click.setName(name);
      click.setUrl(browser.url());
      // The XPath comes from the mousedown before this click, not from this target; if there was
      // none it is "". Exceptions are logged and the step is dropped.
      click.setXpath(xpath);
      // The type attribute is stored uppercased, and an empty attribute gives an empty type,
      // unlike the send-key steps, which leave it unset.
      click.setType(target.attributeValue("type").toUpperCase());
      click.setPageTimeStamp(System.currentTimeMillis());
      click.setPageChange(isPageChange);
      click.setTagName(target.nodeName());
      click.setClassAttribute(target.attributeValue("class"));
      click.setId(target.attributeValue("id"));
      click.setEventType(event.type().value());
      // User action and event type are both click for steps from this listener.
      click.setUserAction(ON_CLICK);
      click.setCsspath(cssPath);
      click.setAttributes(Utils.getAllAttributes(target));
      Utils.addClickRDT(browser, click);

    }

    catch (Exception e) {
      Utils.scriptLog.stackTraceLog(className, "addClickElement", "", "", "Exception: ", e);

    }

  }

  /*Records a send-key step with the value of the input element*/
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
      sendKey.setXpath(xpath);
      sendKey.setPageChange(isPageChange);

      if (target.attributeValue("type").toUpperCase().equals(""))
        ;
      else
        sendKey.setType(target.attributeValue("type").toUpperCase());

      sendKey.setPageTimeStamp(System.currentTimeMillis());
      sendKey.setTagName(target.nodeName());
      sendKey.setClassAttribute(target.attributeValue("class"));
      sendKey.setId(target.attributeValue("id"));
      sendKey.setEventType(event.type().value());
      sendKey.setUserAction(ON_CLICK);
      sendKey.setCsspath(cssPath);
      sendKey.setAttributes(Utils.getAllAttributes(target));
      sendKey.setValue(ScriptUtilsBean.escapeStr(((InputElement) target).value()));

      Utils.addClickRDT(browser, sendKey);
    }

    catch (Exception e) {
      Utils.scriptLog.stackTraceLog(className, "addSendElement", "", "", "Exception: ", e);

    }

  }

  /**
   * Writes the cssPath field: Utils.generateCssPath against the main frame first, and CSSPathUtil
   * only when that returns an empty string.
   */
  private void storeCssPath(Element target) {
    cssPath = Utils.generateCssPath(browser.mainFrame().filter(f -> f != null).get(), target);
    if (cssPath.equals("")) {
      CSSPathUtil cssUtil = new CSSPathUtil();
      cssPath = cssUtil.cssPath(target, false);
    }
  }
}
