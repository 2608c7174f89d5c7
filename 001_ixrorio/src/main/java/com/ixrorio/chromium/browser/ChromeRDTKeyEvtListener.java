/*
 * Records Tab and Enter key presses as send-key steps carrying a marker value.
 * addHTMLElementsListeners registers this observer for KEY_DOWN on the document root in the
 * capture phase. on() handles Tab first, whatever the target. Other keys go on only from input
 * elements without the reserved id prefix and while the checkpoint popup flag is off, and
 * dumpEvent then records Enter. Both keys reach Utils.addClickRDT 1.5 s later from a new thread,
 * using a SendKey built by getKeyDownElement.
 */
package com.ixrorio.chromium.browser;

import com.ixrorio.browser.Utils;
import com.ixrorio.chromium.util.ChromeUtils;
import com.ixrorio.script.RDTelements.SendKey;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.DomKeyCode;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.dom.event.Event;
import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.dom.event.KeyEvent;
import com.teamdev.jxbrowser.event.Observer;

import java.util.concurrent.ExecutorService;

public class ChromeRDTKeyEvtListener implements Observer<Event> {

  private String className = "ChromeRDTKeyEvtListener";
  private Browser browser;
  private ExecutorService browserExecutor;
  String iframeXpathId = "";
  private final String ON_CLICK = "click";

  public ChromeRDTKeyEvtListener(Browser browser, ExecutorService browserExecutor) {
    this.browser = browser;
    this.browserExecutor = browserExecutor;
  }

  public void addHTMLElementsListeners(Document document) {
    Utils.scriptLog.debugLog(className, "addHTMLElementsListeners", "", "", "Method Called.");
    try {
      // orElseThrow raises IllegalStateException when the document has no root; it is logged and
      // no listener is added.
      document.documentElement().orElseThrow(IllegalStateException::new).addEventListener(EventType.KEY_DOWN, this, true);

    } catch (Exception ex) {
      Utils.scriptLog.stackTraceLog(className, "addAllHTMLElementsListeners", "", "", "Exception : ", ex);
    }
  }

  @Override
  public void on(Event event) {

    KeyEvent keyEvent = null;
    try {
      // Events that are not key events fail the cast and are ignored.
      keyEvent = (KeyEvent) event;
    } catch (Exception e) {
      return;
    }
    if (keyEvent == null)
      return;
    Utils.scriptLog.debugLog(className, "handleEvent", "", "", "Method Called.");
    Element target = (Element) keyEvent.target().filter(t -> t != null).get();
    final DomKeyCode key = keyEvent.domKeyCode();
    try {
      // This check runs before the input, id-prefix and checkpoint checks, so Tab is recorded on
      // any element even while the checkpoint popup flag is set.
      if (key.compareTo(DomKeyCode.TAB) == 0) {
        // Tab key press is recorded as a send-key step after a short delay
        final SendKey element = getKeyDownElement(keyEvent);
        element.setValue("@@@ TAB_KEY @@@");
        // The step reaches Utils.addClickRDT 1500 ms after the key, on its own thread, so this
        // handler returns at once; a step another listener hands over in that time gets there
        // first.
        Thread thrd = new Thread() {
          @Override
          public void run() {
            try {
              Thread.sleep(1500);
              Utils.addClickRDT(browser, element);
            } catch (Exception e) {
              Utils.scriptLog.stackTraceLog(className, "handleEvent", "", "", "Exception : ", e);
            }
          }
        };
        thrd.start();

        return;

      }
    } catch (Exception e) {
    }

    // Apart from Tab, only key presses on input elements are considered.
    if (!target.nodeName().equalsIgnoreCase("input"))
      return;

    try {

      String id = target.attributeValue("id");
      if (id != null && id.startsWith("cavisson_element_")) {
        return;
      } else if (!ChromeUtils.isCheckPointPopUpEnabled) {
        // The iframe path is computed only for inputs inside a child frame; main-frame inputs get
        // an empty one, not the path an earlier key left.
        iframeXpathId = target.document().frame().isMain() ? "" : Utils.getIframeXpath(browser, target);
        dumpEvent(event);
      }
    } catch (Exception ex) {
      Utils.scriptLog.stackTraceLog(className, "handleEvent", "", "", "Exception : ", ex);
    }
  }

  /**
   * Copies the target's XPath, type, tag, class, id, event type and attributes into a new SendKey
   * with user action click. It sets no CSS path or value, so callers add the marker value.
   */
  private SendKey getKeyDownElement(KeyEvent keyEvent) {
    Element target = (Element) keyEvent.target().filter(t -> t != null).get();
    String _value = target.attributeValue("name");
    if (_value.equals(""))
      _value = target.attributeValue("alt");
    String name = Utils.addStepName(browser.url());
    SendKey sendKey = new SendKey();
    sendKey.setName(name);
    sendKey.setUrl(browser.url());
    sendKey.setXpath(Utils.getXPath(target));
    if (target.attributeValue("type").toUpperCase().equals(""))
      ;
    else
      sendKey.setType(target.attributeValue("type").toUpperCase());

    sendKey.setPageTimeStamp(System.currentTimeMillis());
    sendKey.setTagName(target.nodeName());
    sendKey.setClassAttribute(target.attributeValue("class"));
    sendKey.setId(target.attributeValue("id"));
    sendKey.setEventType(keyEvent.type().value());
    sendKey.setUserAction(ON_CLICK);
    sendKey.setAttributes(Utils.getAllAttributes(target));
    return sendKey;
  }

  /**
   * Only Enter produces a step here; other keys on an input record nothing. As with Tab, the step
   * is added after 1500 ms on a new thread.
   */
  private void dumpEvent(Event event) {
    try {

      KeyEvent keyEvent = (KeyEvent) event;
      final DomKeyCode key = keyEvent.domKeyCode();
      if ((key).compareTo(DomKeyCode.ENTER) == 0) {

        final SendKey element = getKeyDownElement(keyEvent);
        element.setValue("@@@ ENTER_KEY @@@");
        Thread thrd = new Thread() {
          @Override
          public void run() {
            try {
              Thread.sleep(1500);
              Utils.addClickRDT(browser, element);
            } catch (Exception e) {
              Utils.scriptLog.stackTraceLog(className, "dumpEvent", "", "", "Exception : ", e);
            }
          }
        };
        thrd.start();
      }
    } catch (Exception ex) {
      Utils.scriptLog.stackTraceLog(className, "dumpEvent", "", "", "Exception : ", ex);
    }
  }

}
