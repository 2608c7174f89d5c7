/*
 * Turns scroll reports from page JavaScript into recorded scroll steps. handleEvent is marked
 * @JsAccessible so script can call it on this object. It names the step from the current URL and
 * copies the coordinates. When an element is passed, it also adds the iframe XPath that
 * Utils.getIframeXpath gives for it, then hands the step to Utils.addClick.
 */
package com.ixrorio.chromium.browser;

import com.ixrorio.browser.Utils;
import com.ixrorio.script.elements.ScrollEvent;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.js.JsAccessible;
import com.teamdev.jxbrowser.js.JsObject;

public class ChromeScrollEventListener {

  private final String className = "ChromeScrollEventListener";
  public static final String ON_SCROLL = "scroll";
  private String iframeXpathId = "";
  private Browser browser;

  public ChromeScrollEventListener(Browser browser) {
    this.browser = browser;
  }

  @JsAccessible
  public void handleEvent(JsObject obj, Object cordX, Object cordY, Object parentElement) {
    Utils.scriptLog.debugLog(className, "handleEvent", "", "", "Method Called.");
    Element parentEle = null;
    if (parentElement != null && parentElement instanceof Element)
      parentEle = (Element) parentElement;
    ScrollEvent scrollevent = new ScrollEvent();
    scrollevent.setStepName(Utils.addStepName(browser.url()));
    scrollevent.setHref(browser.url());
    // Only Double values are copied; null or any other type leaves that coordinate unset.
    if (cordX != null && cordX instanceof Double)
      scrollevent.setScrollX((Double) cordX);

    if (cordY != null && cordY instanceof Double)
      scrollevent.setScrollY((Double) cordY);

    // Without an element argument the step gets no iframe XPath.
    if (parentEle != null) {

      scrollevent.setIframeXpath(Utils.getIframeXpath(browser, parentEle));

    }
    Utils.addClick(browser, scrollevent);
    Utils.scriptLog.debugLog(className, "handleEvent", "", "", "step name : " + scrollevent.getStepName() + " with coordinates are = " + "X: " + scrollevent.getScrollX()
    + " Y: " + scrollevent.getScrollY() + " parent = " + parentEle);
  }
}
