/*
 * Records Tab and Enter key presses as KeyDownEvent steps. A capturing keydown listener on the
 * document element receives every key press. Tab counts on any element, while Enter counts only on
 * inputs that are not the recorder's own and only when the checkpoint popup is closed. Each
 * recorded key is built at once from its target, then a new thread waits 1.5 seconds before
 * handing it to Utils.addClick. iframeXpathId is set in on just before the step is built, so
 * getKeyDownElement always sees the current target's frame.
 */
package com.ixrorio.chromium.browser;

import com.ixrorio.browser.Utils;
import com.ixrorio.chromium.util.ChromeUtils;
import com.ixrorio.script.elements.KeyDownEvent;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.DomKeyCode;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.dom.event.Event;
import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.dom.event.KeyEvent;
import com.teamdev.jxbrowser.event.Observer;

import java.util.concurrent.ExecutorService;

/**
 * Above Class is used to record Enter and Tab key presses made by the user.
 *
 */
public class ChromeIxrorioKeyDownListener implements Observer<Event>
{
  
  private Browser browser;
  /**
   * Every key step is recorded with user action click.
   */
  public static final String ON_CLICK = "click";
  String iframeXpathId = "";
  private String className = "ChromeIxrorioKeyDownListener";
  
  public ChromeIxrorioKeyDownListener(Browser b_Instance, ExecutorService service1)
  {
    browser = b_Instance;
  }
  
  @SuppressWarnings("deprecation")
  public void addAllHTMLElementsListeners(Document s_Document)
  {
    String methodName = "addAllHTMLElementsListeners";
    Utils.scriptLog.debugLog(className, methodName, "", "", "Method Called.");
    try
    {
      // orElseThrow makes a document without a root element fail with IllegalStateException; the
      // catch logs it and no listener is added.
      s_Document.documentElement().orElseThrow(IllegalStateException::new).
          addEventListener(EventType.KEY_DOWN, this, true);
    }
    catch(Exception e)
    {
      Utils.scriptLog.stackTraceLog(className, methodName, "", "", "Exception : ", e);
    }
  }
 
  /**
   * Call back method for all tag element in document's html page.
   * 1) Get the detail of events occurred on any tag of the document.
   * 2) Call the dumpEvent(event) method to get event's detail.
   */
  @Override
  public void on(Event event){
    KeyEvent keyEvent = null;
    try {
    	// A non-key event makes the cast fail; it is logged, keyEvent stays null and the event is
    	// ignored.
    	keyEvent = (KeyEvent)event;
	} catch (Exception e) {
		Utils.scriptLog.stackTraceLog(className, "ON", "", "", "Exception in KeyEvent -", e);
	}
    if(keyEvent != null) {
	    String methodName = "handleEvent";
	    Utils.scriptLog.debugLog(className, methodName, "", "", "Method Called.");
	    Element element = (Element) keyEvent.target().filter(e -> e != null).get();
	    DomKeyCode key = keyEvent.domKeyCode();
	    KeyDownEvent keyDownEvent = null;

	    try {
			// Tab is handled before the input, own-id and popup checks below, so it is recorded on
			// any element, with the iframe xpath of the element's own frame.
			if (key.compareTo(DomKeyCode.TAB) == 0) {
				iframeXpathId = element.document().frame().isMain() ? "" : Utils.getIframeXpath(browser, element);
				keyDownEvent = getKeyDownElement(keyEvent);
				// Recorded as 9 for Tab, with a unique step name built from the prefix keyTab.
				keyDownEvent.setValue("9");
				keyDownEvent.setStepName(Utils.getScriptHashMapForClick().getUniqPageName("keyTab"));
				
				final KeyDownEvent finalKeyDownEvent = keyDownEvent;
				// The step is built before the delay, so its xpath, attributes, URL and timestamp
				// reflect key-down time; only the addClick call waits 1.5 seconds on its own
				// thread, and the listener returns at once.
				Thread thread = new Thread() {
					public void run() {
						try {
							Thread.sleep(1500);
							Utils.addClick(browser, finalKeyDownEvent);
						} catch (Exception e) {
							Utils.scriptLog.stackTraceLog(className, "handleEvent", "", "", "Exception : ", e);
						}
					}
				};
				thread.start();
				// Returning here keeps a Tab on an input from also reaching dumpEvent.
				return;
			}
		} catch (Exception e) {
			Utils.scriptLog.stackTraceLog(className, "handleEvent", "", "", "Exception in KeyEvent -", e);
		}
	      
      // Past this point only input elements count, so Enter on a button or link is not recorded.
      if(!element.nodeName().equalsIgnoreCase("input")) return;
      
      try
      {
        // Skip elements injected by the recorder itself
        String id = element.attributeValue("id");
        if (id != null && id.startsWith("cavisson_element_"))
        {
          return;
        }
        
        if(ChromeUtils.isCheckPointPopUpEnabled)
        {
          return;
        }
              
        // Main-frame inputs get an empty iframe xpath, not the one left by an earlier key.
        iframeXpathId = element.document().frame().isMain() ? "" : Utils.getIframeXpath(browser, element);
        
        // dumpEvent records only Enter, so other keys on inputs end here with nothing recorded.
        dumpEvent(event);
      }
      catch(Exception e)
      {
        Utils.scriptLog.stackTraceLog(className, methodName, "", "", "Exception in KeyEvent -", e);
      }
    }
  }
  
  /**
   * This method records an Enter key press as a delayed click step.
   * @param s_Event
  */
  private void dumpEvent(final Event s_Event){
    String methodName = "dumpEvent";

    try
    {
      KeyEvent keyEvent = (KeyEvent)s_Event;
      DomKeyCode key = keyEvent.domKeyCode();
      if(key.compareTo(DomKeyCode.ENTER)==0)
      {
        final KeyDownEvent keyDownEvent = getKeyDownElement(keyEvent);
        // Same delayed hand-off as for Tab, recorded as 13 with a unique step name built from
        // keyEnter.
        keyDownEvent.setValue("13");
        keyDownEvent.setStepName(
            Utils.getScriptHashMapForClick().getUniqPageName("keyEnter"));
        Thread thread = new Thread(){
          public void run() {
          try
          {
            Thread.sleep(1500);
            Utils.addClick(browser, keyDownEvent);
          }catch(Exception e)
          {
            Utils.scriptLog.stackTraceLog(className, methodName, "", "", "Exception in KeyEvent -", e);
          }
        }};
        thread.start();
      }
    }catch(Exception e)
    {
          Utils.scriptLog.stackTraceLog(className, methodName, "", "", "Exception: ", e);
    }
  }

  private KeyDownEvent getKeyDownElement(KeyEvent keyEvent)
  {
    // Reads the target again from the event; get() throws if there is none, which the caller's
    // catch logs.
    Element element = (Element) keyEvent.target().filter(e -> e != null).get();
    String name = element.attributeValue("name");
    KeyDownEvent keyDownEvent = new KeyDownEvent();
    
    // The type is set only when the attribute is non-empty.
    if(!element.attributeValue("type").toUpperCase().equals(""))
      {
      keyDownEvent.setType(element.attributeValue("type").toUpperCase());
      }
      keyDownEvent.setId(element.attributeValue("id"));
      keyDownEvent.setClassAttribute(element.attributeValue("class"));
      keyDownEvent.setXpath(Utils.getXPath(element));
      keyDownEvent.setUserAction(ON_CLICK);
      keyDownEvent.setTagName(element.nodeName());
      keyDownEvent.setAttributes(Utils.getAllAttributes(element));
      keyDownEvent.setIframeXpath(iframeXpathId);
      keyDownEvent.setHref(browser.url());
      // Stamped when the step is built, 1.5 seconds before it is handed to addClick.
      keyDownEvent.setPageTimeStamp(System.currentTimeMillis());
      return keyDownEvent;
  }
}
