/*
 * Turns a user's clicks in the page into recorded script elements. The entry point is on(), which
 * has four stages. First it filters out clicks, using reserved ids, the checkpoint flag, a 500 ms
 * throttle, the click count, body targets and SVG descendants. It then resolves the locators into
 * the static fields, choosing the mouse-down listener's values first and local computation second.
 * Next it dispatches on the tag name to one builder, which copies those fields into a new element
 * and passes it to Utils.addClick. Finally it clears both classes' locators. The builders read
 * only the static fields, so they must run after resolution and before the reset;
 * addAllHTMLElementsListeners must run on each document before any click is seen.
 */
package com.ixrorio.chromium.browser;

import com.ixrorio.browser.Utils;
import com.ixrorio.chromium.util.CSSPathUtil;
import com.ixrorio.chromium.util.ChromeUtils;
import com.ixrorio.script.elements.Button;
import com.ixrorio.script.elements.CheckBox;
import com.ixrorio.script.elements.ImageLink;
import com.ixrorio.script.elements.ImageMap;
import com.ixrorio.script.elements.Link;
import com.ixrorio.script.elements.NsBrowseFile;
import com.ixrorio.script.elements.Radio;
import com.ixrorio.script.elements.ScriptElement;
import com.ixrorio.script.elements.Span;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.dom.InputElement;
import com.teamdev.jxbrowser.dom.Node;
import com.teamdev.jxbrowser.dom.event.Event;
import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.dom.event.MouseEvent;
import com.teamdev.jxbrowser.event.Observer;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

import javax.swing.Timer;

/**
 * Records clicks on a page as script elements. It is registered as a capture-phase click observer
 * on the document root. Locators come first from ChromeIxrorioMouseDownListener, with locally
 * computed fallbacks.
 */
public class ChromeClickListener implements Observer<Event> {
  /**
   * Passed as the first argument to every log call so entries can be traced to this listener.
   */
  private final String className = "ChromeClickListener";
  /**
   * Used both as the user action and as the step-name argument of every element built here.
   */
  public final static String ON_CLICK = "click";
  private Browser browser;
   private ExecutorService browserExecutor;
  /**
   * Holds the target's iframe xpath only when the click happened inside a sub-frame, and stays
   * empty for the main frame; every builder copies it.
   */
  private String iframeXpathId = "";
  /**
   * These static locators are shared by all instances and form the hand-off between on() and the
   * builders; on() writes them per click and clears them once the click is dispatched.
   */
  public static String cssPath = "";
  public static String xpath = "";
  public static String id = "";
  public static Map eleAttributes = null;// this hashmap entries will be key = attribute name and value = attribute value
  public static String eleClass = "";
  public static String name = "";
  // true for an element below an SVG element that is not itself an SVG element
  private Function<Element,Boolean> isParentContainSvg = e -> {  return (!(e.nodeName().toLowerCase().endsWith("svg"))) && (e.xPath().toLowerCase().contains("svg")); };
  
  
  /**
   * The browser is read for the current URL of each recorded element and is passed to
   * Utils.addClick and the locator helpers.
   */
  public ChromeClickListener(Browser browser,ExecutorService browserExecutor) {
    this.browser = browser;
    this.browserExecutor = browserExecutor;
  }

  /**
   * Throws IllegalStateException when the document has no root element; the listener goes on the
   * root only, so clicks on every descendant reach it through propagation.
   */
  public void addAllHTMLElementsListeners(Document document) {
    Utils.scriptLog.debugLog(className, "addAllHTMLElementsListeners", "", "", 
        "Method Called.");  
    
    Element root = document
        .documentElement().orElseThrow(IllegalStateException::new);
      
      // Passing true registers for the capture phase, so the click is seen on its way down, before
      // handlers on the target or its ancestors can stop it.
      root.addEventListener(EventType.CLICK, this, true);
     
  }

  /*** This is a method that listeners call when EventType.CLICK is fired.
   * @param event - This is an Event object.
   */
  @Override
  public void on(Event event) {
    // Any exception in the whole handling is logged here and not rethrown, so one bad click never
    // breaks the observer chain.
    try {
    Utils.scriptLog.debugLog(className, "handleEvent", "", "", "Method Called.");
    // The target must be an Element; a missing target or a non-element node throws, and the outer
    // catch logs it.
    Element eventTarget = (Element) event.target().get();
    String idName = eventTarget.attributeValue("id");
    Utils.scriptLog.debugLog(className, "handleEvent", "", "", 
              "idName = " + idName + " ChromeUtils.isCheckPointPopUpEnabled = " + ChromeUtils.isCheckPointPopUpEnabled);
    // Clicks on targets whose id starts with this prefix are never recorded and leave all locator
    // state untouched.
    if(idName != null && idName.startsWith("cavisson_element_")) {
      return;
    }
    
    if(ChromeUtils.isCheckPointPopUpEnabled){// To avoid click event while add or get text point is enabled 
      return;
    }
    
    try{// Re-enables click capturing 500 ms after this click
        // Each click replaces Utils.clickTimer with a new one-shot 500 ms timer that sets
        // allowClickEvt back to true. A recorded click sets the flag false further down, so a
        // second click that arrives before the timer fires fails the check below and is dropped.
        Utils.clickTimer = new Timer(500, (ActionEvent ae) -> {
          Utils.allowClickEvt = true;
          Utils.clickTimer.stop();
        });
        Utils.clickTimer.setRepeats(false);
        Utils.clickTimer.start();
    } catch(Exception ce){}
    
      // A return inside this block ends on(), but an exception is only logged, and the click still
      // goes on to the SVG check and recording.
      try {
        if (event instanceof MouseEvent) {
          MouseEvent e = (MouseEvent) event;
          // The text of the location is used only for the emptiness test and the debug log.
          String coOrdinates = e.clientLocation().toString();
          int isFileInputType = 0; // added this to capture the file input type element
          Utils.scriptLog.debugLog(className, "handleEvent", "", "", 
              "coOrdinates = " + coOrdinates + " Utils.allowClickEvt = " + Utils.allowClickEvt + " click count = " + e.clickCount());
          
          // File inputs are singled out so that they bypass both the empty-coordinates check and
          // the throttle flag, and a file-chooser click is recorded even within 500 ms of an
          // earlier one.
          if (eventTarget != null && eventTarget.nodeName().trim().equalsIgnoreCase("input") &&
                eventTarget.attributeValue("type").trim().equals("file")) {
            isFileInputType = 1;
          }
          
          if ((isFileInputType == 0) && (coOrdinates.equals(""))) {
            return;
          }
          if ((isFileInputType == 0) && (!Utils.allowClickEvt)) {
            return;
          }
          // Single and double clicks pass this check, and a triple click or more is dropped;
          // double clicks are also reported separately by the double-click listener.
          if (e.clickCount() > 2) { // not to handle more than two clicks
            return;
          }
        }

        // A click that lands on body records whatever element the mouse-down listener saved, then
        // returns before the throttle flag is set and before the locator reset at the end.
        if (eventTarget.nodeName().equalsIgnoreCase("body")) { 
          Utils.addClick(browser, ChromeIxrorioMouseDownListener.mouseDownElement);
          Utils.scriptLog.debugLog(className, "dumpEvent", "", "",
              "node target body found hence taking element from MouseDown" + event.type() + "\r\n Tag Name = "
                  + eventTarget.nodeName());
          return;
        }
      } catch (Exception ex) {
        Utils.scriptLog.stackTraceLog(className, "on", "", "", "Exception : ", ex);
      }
    
   
    // For example, a path element whose xpath contains svg is skipped, while a click on the svg
    // element itself passes, because its node name ends with svg; the xpath test ignores case.
    if(isParentContainSvg.apply(eventTarget)){// To avoid selection of SVG elements
      Utils.scriptLog.debugLog(className, "dumpEvent", "", "", "Method Called and ignored this event as it "
          + "captured by mouse down. Event Type: " + event.type() + "\r\n Tag Name = "+ eventTarget.nodeName());
      return;
    }
    		if(!eventTarget.document().frame().isMain()) {
              //   event source not inside the main window, need to get iframe xpath of it to get complete xpath of the element inside it  
			  iframeXpathId =  Utils.getIframeXpath(browser,eventTarget);
    		}
    		Utils.allowClickEvt = false;// disabling clicks so further it gets checked if it is double click
			long curTimeInMillis = System.currentTimeMillis();  
    
    // Get the values from MouseDown event and then process click
			Utils.scriptLog.debugLog(className, "handleEvent", "", "", 
			  "Locators from mousedown event in ChromeClickListener is : Csspath=" +
			   ChromeIxrorioMouseDownListener.cssPath + " | xpath=" + ChromeIxrorioMouseDownListener.xpath +
			    " | id=" + ChromeIxrorioMouseDownListener.id + " | class=" + ChromeIxrorioMouseDownListener.eleClass +
			     " | name=" + ChromeIxrorioMouseDownListener.name + 
			      " | attributes=" + ChromeIxrorioMouseDownListener.eleAttributes );
		   
		    // Each locator falls back only when the mouse-down value is the empty string. For
		    // example, an empty mouse-down cssPath makes Utils.generateCssPath compute one from
		    // the target's own frame.
		    cssPath = ChromeIxrorioMouseDownListener.cssPath.equals("")? Utils.generateCssPath(eventTarget.document().frame(),eventTarget) : ChromeIxrorioMouseDownListener.cssPath;
  	    xpath = ChromeIxrorioMouseDownListener.xpath.equals("")? Utils.getXPath(eventTarget) : ChromeIxrorioMouseDownListener.xpath;
  	    // Class, id and attributes come from the mouse-down listener, or from the target when no
  	    // mouse-down preceded this click (its attributes are then null), as for a key on a button.
  	    eleClass = ChromeIxrorioMouseDownListener.eleAttributes == null ? eventTarget.attributeValue("class") : ChromeIxrorioMouseDownListener.eleClass;
  	    id = ChromeIxrorioMouseDownListener.eleAttributes == null ? eventTarget.attributeValue("id") : ChromeIxrorioMouseDownListener.id;
  	    eleAttributes = ChromeIxrorioMouseDownListener.eleAttributes == null ? eventTarget.attributes() : ChromeIxrorioMouseDownListener.eleAttributes;
  	    
  	  // This is a second fallback, used when both the mouse-down value and Utils.generateCssPath
  	  // gave an empty path.
  	  if(cssPath.equals("")) {// take another method to get the CssPath
  	    cssPath = new CSSPathUtil().cssPath(eventTarget, false);
  	  }
  	    
     
     Utils.scriptLog.debugLog(className, "dumpEvent", "", "", 
      "Method Called. Event Type: " + event.type() + "\r\n Tag Name = "+ eventTarget.nodeName());
    
      // Tag names are compared ignoring case. Text inputs, select, option and textarea are logged
      // or ignored without recording, but they still pass through the reset below.
      if (eventTarget.nodeName().equalsIgnoreCase("a")) {
        addLinkElement(event,eventTarget);
      } else if (eventTarget.nodeName().equalsIgnoreCase("img")) {
        String alt = eventTarget.attributeValue("alt");
        addImgLinkElement(event,eventTarget);
                
      } else if (eventTarget.nodeName().equalsIgnoreCase("input")) {
        String alt = eventTarget.attributeValue("alt");
        String inputType = eventTarget.attributeValue("type");
        // The live value property is read rather than the value attribute, and it is what the
        // radio and checkbox elements receive.
        String inputValue = ((InputElement)eventTarget).value();
        
        Utils.scriptLog.debugLog(className, "dumpEvent", "", "", "method called. node Type = " + inputType +
            " value = " + inputValue);
        // Submit, reset and button inputs are all recorded as a Button whose type is the
        // upper-cased input type, for example SUBMIT.
        if (inputType.equalsIgnoreCase("button") || inputType.equalsIgnoreCase("submit") || 
                inputType.equalsIgnoreCase("reset")) {  
          addBtnElement(event,eventTarget);
        } else if (inputType.equalsIgnoreCase("image")) {
          addImgLinkElement(event,eventTarget);
        } else if (inputType.equalsIgnoreCase("radio")) {
          // The builder only fills the element; the value is set afterwards and the element is
          // recorded here.
          Radio r = getRadioElement(event,eventTarget);
           r.setValue(inputValue); 
           Utils.addClick(browser, r);
        } else if (inputType.equalsIgnoreCase("checkbox")) {
          CheckBox ck = getCheckElement(event,eventTarget);
           ck.setValue(inputValue); 
           Utils.addClick(browser, ck);
        } else if (inputType.equalsIgnoreCase("text")) {
            
        } else if (inputType.equalsIgnoreCase("file")){
          // A file input is kept as the pending browse element rather than being recorded through
          // Utils.addClick.
          addNsBrowseFileElement(event,eventTarget);
        }
      } else if (eventTarget.nodeName().equalsIgnoreCase("area")) {
        Utils.scriptLog.debugLog(className, "dumpEvent", "", "", "Tag Name = "+ eventTarget.nodeName());
        addImgMapElement(event,eventTarget);
      }  else if (eventTarget.nodeName().equalsIgnoreCase("select") ||
        eventTarget.nodeName().equalsIgnoreCase("option")) { 
        Utils.scriptLog.debugLog(className, "dumpEvent", "", "", 
            "Event Type: " + event.type() + "\r\n Tag Name = "+ eventTarget.nodeName());
      } else if (eventTarget.nodeName().equalsIgnoreCase("span")) {
         addSpanElement(event,eventTarget);
      } else if (eventTarget.nodeName().equalsIgnoreCase("button")) {
        addBtnElement(event,eventTarget);
      }  else if (eventTarget.nodeName().equalsIgnoreCase("textarea")) {
      } else {
        Utils.scriptLog.debugLog(className, "dumpEvent", "", "", 
            "Unhandled Tag-Child Node == " + eventTarget.nodeName());
        // Any tag with no branch of its own, such as div or li, becomes a generic element that
        // also carries the click coordinates.
        addAbstractElement(event, eventTarget);
      }
     // Clearing here, and the mouse-down listener's locators too, keeps the next click from
     // reusing these locators.
     ChromeIxrorioMouseDownListener.cssPath = ChromeIxrorioMouseDownListener.xpath = "";
     ChromeIxrorioMouseDownListener.eleAttributes = null;
     // The iframe xpath is reset too, so that a following main-frame click, which never sets it,
     // does not inherit this frame's path.
     iframeXpathId = "";
     cssPath = "";
     xpath = "";
     id = "";
     eleClass = "";
     name = "";
     eleAttributes = null;
    } catch(Exception ex) {
      Utils.scriptLog.stackTraceLog(className, "on", "", "", "Exception: ", ex);
    }

  }

  /**
   * Adds link element.
   *
   * @param event the event
   * @param eventTarget the event target
   */
  private void addLinkElement(Event event,Element eventTarget) {
      // The element is filled from the resolved static locators plus values read live from the
      // target, and it is recorded immediately.
      Utils.scriptLog.debugLog(className, "addLinkElement", "", "", "Method Called.");
      Link lnk = new Link();
      // The step name is derived by Utils from the current URL, the target and the action, so
      // every builder passes the same three inputs.
      lnk.setStepName(Utils.addStepName(browser.url(), eventTarget,ON_CLICK));
      lnk.setTagName(eventTarget.nodeName());
      lnk.setClassAttribute(eleClass);
      lnk.setId(id);
      lnk.setContent(eventTarget.textContent());
      lnk.setEventType(event.type().value());
      lnk.setUserAction(ON_CLICK);
      lnk.setCssPath(cssPath);
      lnk.setXpath(xpath);
      lnk.setOrdinal(Utils.getOrdinalValue(eventTarget,browser));
      lnk.setAttributes(eleAttributes);
      lnk.setIframeXpath(iframeXpathId);
      // The href is the URL of the page on which the click happened; the form-submit listener
      // later passes the landing URL to Utils.updateHrefOfLastClick.
      lnk.setHref(browser.url());
      lnk.setPageTimeStamp(System.currentTimeMillis());
      Utils.addClick(browser, lnk);
  }
    
  /**
   * Serves both img tags and inputs of type image. With alt "Logo" the name is Logo; with an empty
   * alt and name "go" the name is go.
   */
  private void addImgLinkElement(Event event,Element eventTarget) {
    Utils.scriptLog.debugLog(className, "addImgLinkElement", "", "", "Method Called.");
    String alt = eventTarget.attributeValue("alt");
    String name = (alt.equals(""))?eventTarget.attributeValue("name") : alt;//if alt is empty then take attribute name
    String type = eventTarget.attributeValue("type");
    ImageLink img = new ImageLink();
    img.setEventType(event.type().value());
    img.setUserAction(ON_CLICK);
    img.setName(name);
    img.setContent(eventTarget.textContent());
    img.setId(id);
    img.setClassAttribute(eleClass);
    img.setCssPath(cssPath);
    if (type.equalsIgnoreCase("image"))// differentiates input of type image from img tag
      img.setType(type.toUpperCase());
    img.setOrdinal(Utils.getOrdinalValue(eventTarget,browser));
    img.setTagName(eventTarget.nodeName());
    img.setXpath(xpath);
    img.setStepName(Utils.addStepName(browser.url(), eventTarget,ON_CLICK));
    img.setAttributes(eleAttributes);
    img.setIframeXpath(iframeXpathId);
    img.setHref(browser.url());
    img.setPageTimeStamp(System.currentTimeMillis());
    Utils.addClick(browser, img);
  }
  
  /**
   * Records a Radio from a mouse event, using the alt attribute as its name; unlike
   * getRadioElement, it sets no ordinal, type or value.
   */
  private void addRadioElement(MouseEvent event,Element eventTarget) {
    Utils.scriptLog.debugLog(className, "addRadioElement", "", "", "Method Called.");
    String alt = eventTarget.attributeValue("alt");
    String value = eventTarget.attributeValue("value");
    Radio r = new Radio();
    r.setEventType(event.type().value());
    r.setUserAction(ON_CLICK);
    r.setName(alt);
    r.setId(id);
    r.setClassAttribute(eleClass);
    r.setStepName(Utils.addStepName(browser.url(), eventTarget, ON_CLICK));
    r.setXpath(xpath);
    r.setTagName(eventTarget.nodeName());
    r.setCssPath(cssPath);
    r.setAttributes(eleAttributes);
    r.setIframeXpath(iframeXpathId);
    r.setHref(browser.url());
    r.setPageTimeStamp(System.currentTimeMillis());
    Utils.addClick(browser, r);
  }
  
  /**
   * Records a CheckBox from a mouse event, using the alt attribute as its name and the value
   * attribute as its value, with no ordinal or type.
   */
  private void addChkElement(MouseEvent event,Element eventTarget) {
  
       Utils.scriptLog.debugLog(className, "addChkElement", "", "", "Method Called.");
        String alt = eventTarget.attributeValue("alt");
        String value = eventTarget.attributeValue("value");
        String checked = eventTarget.attributeValue("checked");
         CheckBox ck = new CheckBox();
         ck.setEventType(event.type().value());
         ck.setUserAction(ON_CLICK);
         ck.setName(alt);
         ck.setId(id);
         ck.setClassAttribute(eleClass);
         ck.setStepName(Utils.addStepName(browser.url(), eventTarget,ON_CLICK));
         ck.setValue(value);
         ck.setXpath(xpath);
         ck.setTagName(eventTarget.nodeName());
         ck.setCssPath(cssPath);
         ck.setAttributes(eleAttributes);
         ck.setIframeXpath(iframeXpathId);
         ck.setHref(browser.url());
         ck.setPageTimeStamp(System.currentTimeMillis());
         Utils.addClick(browser, ck);
  }
  
  /**
   * Shared by button tags and by button, submit and reset inputs. The name comes from the name
   * attribute, or from alt when that is empty, and the type is upper-cased, so "reset" is stored
   * as RESET.
   */
  private void addBtnElement(Event event,Element eventTarget) {
     Utils.scriptLog.debugLog(className, "addBtnElement", "", "", "Method Called.");
    String name = eventTarget.attributeValue("name");
    name = (name.equals(""))? eventTarget.attributeValue("alt") : name;
    Button btn = new Button();
    btn.setEventType(event.type().value());
    btn.setId(id);
    btn.setClassAttribute(eleClass);
    btn.setType(eventTarget.attributeValue("type").toUpperCase());
    btn.setUserAction( ON_CLICK);
    btn.setName(name);
    btn.setCssPath(cssPath);
    btn.setXpath(xpath);
    btn.setStepName(Utils.addStepName(browser.url(), eventTarget, ON_CLICK));
    btn.setOrdinal(Utils.getOrdinalValue(eventTarget,browser));
    btn.setTagName(eventTarget.nodeName());
    btn.setPageTimeStamp(System.currentTimeMillis());
    // Only a button tag can hold child text; an input element has none, so its content is left
    // unset.
    if(eventTarget.nodeName().equalsIgnoreCase("button")) { // Added to handle button element
      btn.setContent(eventTarget.textContent());
    }
    btn.setAttributes(eleAttributes);
    btn.setIframeXpath(iframeXpathId);
    btn.setHref(browser.url());
    
    Utils.addClick(browser, btn);
  }
  
  /**
   * The class is stored twice: setClassname gets the target's live class attribute, while
   * setClassAttribute gets eleClass, which may come from the mouse-down listener. The text content
   * serves as both content and value.
   */
  private void addSpanElement(Event event,Element eventTarget) {
     Utils.scriptLog.debugLog(className, "addSpanElement", "", "", "Method Called.");
    String sp_class = eventTarget.attributeValue("class");
    Span linkButtonSpan = new Span();
    linkButtonSpan.setEventType(event.type().value());
    linkButtonSpan.setUserAction(ON_CLICK);
    linkButtonSpan.setClassname(sp_class);
    linkButtonSpan.setId(id);
    linkButtonSpan.setClassAttribute(eleClass);
    linkButtonSpan.setStepName(Utils.addStepName(browser.url(), eventTarget, ON_CLICK));
    linkButtonSpan.setOrdinal(Utils.getOrdinalValue(eventTarget,browser));
    linkButtonSpan.setCssPath(cssPath);
    linkButtonSpan.setXpath(xpath);
    linkButtonSpan.setTagName(eventTarget.nodeName());
    linkButtonSpan.setContent(eventTarget.textContent());
    linkButtonSpan.setValue(eventTarget.textContent());
    linkButtonSpan.setAttributes(eleAttributes);
    linkButtonSpan.setIframeXpath(iframeXpathId);
    linkButtonSpan.setHref(browser.url());
    linkButtonSpan.setPageTimeStamp(System.currentTimeMillis());
     
    Utils.addClick(browser, linkButtonSpan);
  }
  
  /**
   * An area inside an image map is recorded as an ImageMap, named by its alt attribute.
   */
  private void addImgMapElement(Event event,Element eventTarget) {
     Utils.scriptLog.debugLog(className, "addImgMapElement", "", "", "Method Called.");
    String alt = eventTarget.attributeValue("alt");
    ImageMap imgMap = new ImageMap();
    imgMap.setEventType(event.type().value());
    imgMap.setUserAction(ON_CLICK);
    imgMap.setId(id);
    imgMap.setClassAttribute(eleClass);
    imgMap.setName(alt);
    imgMap.setCssPath(cssPath);
    imgMap.setXpath(xpath);
    imgMap.setStepName(Utils.addStepName(browser.url(), eventTarget, ON_CLICK));
    imgMap.setOrdinal(Utils.getOrdinalValue(eventTarget,browser));
    imgMap.setTagName(eventTarget.nodeName());
    imgMap.setAttributes(eleAttributes);
    imgMap.setIframeXpath(iframeXpathId);
    imgMap.setHref(browser.url());
    imgMap.setPageTimeStamp(System.currentTimeMillis());
    Utils.addClick(browser, imgMap);
  }
  
  
  private void addAbstractElement(Event event,Element eventTarget) {
     Utils.scriptLog.debugLog(className, "addAbstractElement", "", "", "Method Called.");
    String name = eventTarget.attributeValue("name");
    ScriptElement abstractEl = new ScriptElement();
    abstractEl.setEventType(event.type().value());
    abstractEl.setUserAction(ON_CLICK);
    abstractEl.setName(name);
    abstractEl.setXpath(xpath);
    abstractEl.setClickCoOrdinates(getClickCoOrdinates(event));
    abstractEl.setCssPath(cssPath);
    List<Node> children = eventTarget.children();
    // Each child overwrites the value, so only the last child's node value is kept, and a target
    // without children leaves the value unset.
    for (int i=0; i < children.size(); i++) {
      abstractEl.setValue(children.get(i).nodeValue());
    }
    abstractEl.setId(id);
    abstractEl.setClassAttribute(eleClass);
    abstractEl.setStepName(Utils.addStepName(browser.url(), eventTarget, ON_CLICK));
    abstractEl.setOrdinal(Utils.getOrdinalValue(eventTarget,browser));
    abstractEl.setTagName(eventTarget.nodeName());
    abstractEl.setAttributes(eleAttributes);
    abstractEl.setIframeXpath(iframeXpathId);
    abstractEl.setHref(browser.url());
    abstractEl.setPageTimeStamp(System.currentTimeMillis());
    Utils.addClick(browser, abstractEl);
  }
  
  /**
   * No event type, ordinal or iframe xpath is set on this element, and its value is the current
   * script name rather than anything read from the page.
   */
  private void addNsBrowseFileElement(Event event, Element eventTarget) {
     Utils.scriptLog.debugLog(className, "addNsBrowseFileElement", "", "", "Method Called.");
    // Store this element on global state
    NsBrowseFile nsBF = new NsBrowseFile();
    nsBF.setStepName(Utils.addStepName(browser.url(), eventTarget, ON_CLICK));
    nsBF.setTagName(eventTarget.nodeName());
    nsBF.setClassAttribute(eleClass);
    nsBF.setId(id);
    nsBF.setUserAction("click");
    nsBF.setCssPath(cssPath);
    nsBF.setHref(browser.url());
    nsBF.setXpath(xpath);
    nsBF.setAttributes(eleAttributes);
    nsBF.setPageTimeStamp(System.currentTimeMillis());
    nsBF.setValue(Utils.scriptName);
    Utils.lastBrowseElement = nsBF;
  }  
  
  /**
   * Only builds the CheckBox, with its type upper-cased to CHECKBOX and its name from the name
   * attribute; the caller sets the live value and records it.
   */
  private CheckBox getCheckElement(Event event, Element eventTarget) {
        String name = eventTarget.attributeValue("name");
         CheckBox e = new CheckBox();
         e.setEventType(event.type().value());
         e.setType(eventTarget.attributeValue("type").toUpperCase());
         e.setId(id);
         e.setClassAttribute(eleClass);
         e.setUserAction(ON_CLICK);
         e.setName(name);
         e.setCssPath(cssPath);
         e.setXpath(xpath);
         e.setStepName(Utils.addStepName(browser.url(), eventTarget, ON_CLICK));
         e.setOrdinal(Utils.getOrdinalValue(eventTarget,browser));
         e.setTagName(eventTarget.nodeName());
         e.setAttributes(eleAttributes);
         e.setIframeXpath(iframeXpathId);
         e.setHref(browser.url());
         e.setPageTimeStamp(System.currentTimeMillis());
         return e;
  }

  /**
   * Mirrors getCheckElement for radios, with the type stored as RADIO; on() sets the value and
   * records the element.
   */
  private Radio getRadioElement(Event event, Element eventTarget) {
        String name = eventTarget.attributeValue("name");
        Radio e = new Radio();
        e.setEventType(event.type().value());
        e.setType(eventTarget.attributeValue("type").toUpperCase());
        e.setId(id);
        e.setClassAttribute(eleClass);
        e.setUserAction(ON_CLICK);
        e.setName(name);
        e.setCssPath(cssPath);
        e.setXpath(xpath);
        e.setStepName(Utils.addStepName(browser.url(), eventTarget, ON_CLICK));
        e.setOrdinal(Utils.getOrdinalValue(eventTarget,browser));
        e.setTagName(eventTarget.nodeName());
        e.setAttributes(eleAttributes);
        e.setIframeXpath(iframeXpathId);
        e.setHref(browser.url());
        e.setPageTimeStamp(System.currentTimeMillis());
        return e;
  }
  
  
 /**
  * The cast assumes a mouse event, and any other event throws into the outer catch in on(). A
  * click at x=120, y=45 gives "[[120, 45]]".
  */
 private String getClickCoOrdinates(Event event) {
   MouseEvent e = (MouseEvent)event;
   return "[[" + e.clientLocation().x() + ", " + e.clientLocation().y() + "]]";
 }
}
