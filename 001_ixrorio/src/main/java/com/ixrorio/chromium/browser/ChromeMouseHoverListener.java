package com.ixrorio.chromium.browser;

import com.ixrorio.browser.Utils;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.dom.event.Event;
import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.event.Observer;

/**
 * Observes mouse-over events and keeps the last hovered element and its paths in static fields, so
 * every instance shares and overwrites the same values.
 */
public class ChromeMouseHoverListener implements Observer<Event>
{
  private String className = "ChromeMouseHoverListener";
  
  // below element will store last element over which the mouse hovered.
  public static Element onMouseHoverElement;
  
  public static String csspath = "", xpath = "", iFrameXpath = "";
  
  private Browser browser;
  
  public ChromeMouseHoverListener(Browser browser)
  {
    this.browser = browser;
  }

  @Override
  public void on(Event event)
  {
    Element element = ((Element) (event.target()).get());
    // Events whose target is the HTML root are ignored, so the static fields keep the values of
    // the last real element under the mouse.
    if(element.nodeName().equals("HTML"))
    {
      Utils.scriptLog.debugLog(className, "handleEvent", "", "", "Mouse hover occurred on HTML tag. hence it returns here.");
      return; // return if HTML tag event comes
    }
    
    onMouseHoverElement = element; // this element is to keep track on last element over which the mouse hovered.
    
    csspath = Utils.generateCssPath(element.document().frame(), element);
    xpath   = Utils.getXPath(element);
    
    // iFrameXpath is set only for elements inside a subframe and is never cleared here, so after
    // hovering a main-frame element it still holds the last iframe path.
    if(!element.document().frame().isMain())  
      iFrameXpath = Utils.getIframeXpath(browser, element);
    
    Utils.scriptLog.debugLog(className, "handleEvent", "", "", " csspath = "+csspath + " xpath = "+xpath);
  }

  /*
   * The listener is registered once on the document element in capture mode,
   * so it receives mouse over events of all its descendants.
   */
  public void addAllHTMLElementsListeners(Document document)
  {
    Utils.scriptLog.debugLog(className,"addAllHTMLElementsListeners", "", "", "Method Called.");
    Element element = null;
    if(document.documentElement().isPresent())
    {
      element = document.documentElement().get();
    }
    
    // When the document has no root element, no listener is registered and the method only logs.
    if(element != null)
      element.addEventListener(EventType.MOUSE_OVER, this, true);
    
    Utils.scriptLog.debugLog(className, "addAllHTMLElementsListeners", "", "", "Method Completed.");
  }
}
