/*
 * Reports double clicks on a page. Once addAllHTMLElementsListeners has registered the instance as
 * a capture-phase double-click observer on the document root, each double click anywhere in that
 * document calls Utils.addDbClick.
 */
package com.ixrorio.chromium.browser;

import com.ixrorio.browser.Utils;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.dom.event.Event;
import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.event.Observer;

import java.util.concurrent.ExecutorService;

public class ChromeDoubleClickListener implements Observer<Event> {
  private final String className = "ChromeDoubleClickListener";
  private Browser browser;
   private ExecutorService browserExecutor;
  
  
  public ChromeDoubleClickListener(Browser browser,ExecutorService browserExecutor) {
    this.browser = browser;
    this.browserExecutor = browserExecutor;
  }

  public void addAllHTMLElementsListeners(Document document) {
    Utils.scriptLog.debugLog(className, "addAllHTMLElementsListeners", "", "", "Method Called.");  

    // Throws IllegalStateException when the document has no root element.
    Element root = document
        .documentElement().orElseThrow(IllegalStateException::new);
      root.addEventListener(EventType.DOUBLE_CLICK, this, true);
  }
  
  @Override
  public void on(Event event) {
    // Only the fact of a double click is passed on; the event's target and position are not read.
    Utils.addDbClick();
  }
}
