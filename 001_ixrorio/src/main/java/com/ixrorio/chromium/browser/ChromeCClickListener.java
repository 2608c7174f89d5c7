/*
 * Listens for clicks anywhere in a document and records a one-line description of each clicked
 * element as a user-click event. addAllHTMLElementsListeners registers the instance as one
 * capturing listener on the root element, so on() receives every click. on() resets the shared
 * info buffer, picks a describing method by tag name, and passes the text with the click's start
 * time to Utils.setEventComments. Each describing method builds a label from attribute fallbacks
 * and appends one sentence to info.
 */
package com.ixrorio.chromium.browser;

import com.ixrorio.browser.Utils;
import com.ixrorio.chromium.util.ChromeUtils;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.dom.event.Event;
import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.event.Observer;

import java.util.Date;
import java.util.concurrent.ExecutorService;

public class ChromeCClickListener implements Observer<Event> {
  /**
   * Replaced at the start of every on() call; the add* helpers append to it and on() reads it at
   * the end.
   */
  StringBuffer info;
  private String className = "ChromeCClickListener";
  String iframeXpathId = "";
  private ExecutorService browserExecutor;

  public ChromeCClickListener(ExecutorService browserExecutor) {
    this.browserExecutor = browserExecutor;
  }

  /**
   * The early returns for the reserved id prefix and for an open checkpoint pop-up record nothing.
   * Tags with no describing method, such as select, option, or a checkbox, radio or text input,
   * still record an event, but with empty text. If a helper throws, the exception is logged and
   * the event is still recorded with whatever info holds. For example, clicking an input with
   * type="submit" and value="Go" records "Button 'Go' Clicked by User".
   */
  @Override
  public void on(Event event) {

    info = new StringBuffer();
    long begin = new Date().getTime();

      Utils.scriptLog.debugLog(className, "handleEvent", "", "", "Method Called.");
      Element elementNode = (Element) event.target()
              .filter(evtTarget -> evtTarget != null).get();
      Utils.scriptLog.debugLog(className, "dumpEvent", "", "", "Method Called." + " Event Type: " + event.type() + "\r\n"
              + " Tag Name = " + elementNode.nodeName());

      String id = elementNode.attributeValue("id");
      if(id != null && (id.startsWith("cavisson_element_"))){
        return;
      }
      if(ChromeUtils.isCheckPointPopUpEnabled){
        return;
      }
      try {
        if (elementNode.nodeName().equalsIgnoreCase("a")) {
          addLinkElement(event, elementNode);
        } else if (elementNode.nodeName().equalsIgnoreCase("img")) {
          String altText = elementNode.attributeValue("alt");
          addImgLinkElement(event, elementNode);
        } else if (elementNode.nodeName().equalsIgnoreCase("input")) {
          String opText = elementNode.attributeValue("alt");

          // The type attribute is compared without regard to case. Image inputs are described like
          // image links, and button, submit and reset inputs like buttons.
          String type = elementNode.attributeValue("type");
          if (type.equalsIgnoreCase("button") || type.equalsIgnoreCase("submit") || type.equalsIgnoreCase("reset")) {
            addBtnElement(event, elementNode);
          } else if (type.equalsIgnoreCase("image")) {
            addImgLinkElement(event, elementNode);
          } else if (type.equalsIgnoreCase("checkbox") || type.equalsIgnoreCase("radio") || type.equalsIgnoreCase("text")) {

          }
        } else if (elementNode.nodeName().equalsIgnoreCase("area")) {
          Utils.scriptLog.debugLog(className, "dumpEvent", "", "", "Tag Name = " + elementNode.nodeName());
          addImgMapElement(event, elementNode);
        } else if (elementNode.nodeName().equalsIgnoreCase("select") || elementNode.nodeName().equalsIgnoreCase("option")) {
          Utils.scriptLog.debugLog(className, "dumpEvent", "", "", "Event Type: " + event.type() + "\r\n Tag Name = "
                  + elementNode.nodeName());
        } else if (elementNode.nodeName().equalsIgnoreCase("span")) {
          addSpanElement(event, elementNode);
        } else if(elementNode.nodeName().equalsIgnoreCase("button")) {
          addBtnElement(event, elementNode);
        }
        else {
          Utils.scriptLog.debugLog(className, "dumpEvent", "", "", "Unhandled Tag-Child Node == " + elementNode.nodeName());
        }
      } catch (Exception e) {
        Utils.scriptLog.stackTraceLog(className, "on", "", "", "Exception: ", e);
      }
      Utils.setEventComments(begin, info.toString(), Utils.USER_CLICK, null);
  }


  /**
   * Adds a capturing click listener to the document root element.
   */
  public void addAllHTMLElementsListeners(Document document) {
    Utils.scriptLog.debugLog(className, "addAllHTMLElementsListeners", "", "", "Method Called.");
    // Passing true registers for the capture phase, so this listener sees a click on the way down
    // to its target, before the target's own handlers.
    Element element = document.documentElement()
            .filter(rootElement -> rootElement != null).get();
    element.addEventListener(EventType.CLICK, this, true);
  }


  /**
   * Appends the description of a clicked link element.
   */
  private void addLinkElement(Event event, Element eventTarget) {
    Utils.scriptLog.debugLog(className, "addLinkElement", "", "", "Method Called.");
    // Newlines in the inner text become spaces, so a multi-line link still gives a single-line
    // description.
    String linkText = eventTarget.innerText().replace("\n", " ");
    String elementText = "";

    // The label starts as the link text, on one line as the comment it ends in needs; alt and
    // then name are read only if that is empty.
    elementText = linkText;
    if (elementText.equals("")) {
      elementText = eventTarget.attributeValue("alt");
    }
    if (elementText.equals("")) {
      elementText = eventTarget.attributeValue("name");
    }

    // When the text, alt and name are all empty, the generic sentence is used instead of an empty
    // quoted label.
    if (!elementText.equalsIgnoreCase("")) {
      info.append("Link '" + elementText + "' Clicked by User");
    } else {
      info.append("Event: Clicked by User");
    }
  }



  /**
   * Uses alt, or name when alt is empty; for example, an image with alt="" and name="logo" gives
   * "Image Link 'logo' Clicked by User". If both are empty, the quotes are left empty.
   */
  private void addImgLinkElement(Event event, Element eventTarget) {
    Utils.scriptLog.debugLog(className, "addImgLinkElement", "", "", "Method Called.");
    String altTextVal = eventTarget.attributeValue("alt");

    if (altTextVal.equals("")) {
      altTextVal = eventTarget.attributeValue("name");
    }
    info.append("Image Link '" + altTextVal + "' Clicked by User");
  }

  /**
   * The label falls back from value to name to title; a button whose only label is title="Save"
   * gives "Button 'Save' Clicked by User".
   */
  private void addBtnElement(Event event, Element eventTarget) {
    Utils.scriptLog.debugLog(className, "addBtnElement", "", "", "Method Called.");
    String btnValue = eventTarget.attributeValue("value");
    if (btnValue.equals(""))
      btnValue = eventTarget.attributeValue("name");
    if(btnValue.equals(""))
      btnValue = eventTarget.attributeValue("title");
    info.append("Button '" + btnValue + "' Clicked by User");
  }


  /**
   * Only alt is read, with no fallback, so an area without alt text is described with empty
   * quotes.
   */
  private void addImgMapElement(Event event, Element eventTarget) {
    Utils.scriptLog.debugLog(className, "addImgMapElement", "", "", "Method Called.");
    String altText = eventTarget.attributeValue("alt");
    info.append("Image Map '" + altText + "' Clicked by User");
  }


  /**
   * The label falls back from name to value, and to the literal word image when both are empty, so
   * a bare span records "Link 'image' Clicked by User".
   */
  private void addSpanElement(Event event,Element eventTarget){
    Utils.scriptLog.debugLog(className, "addSpanElement", "", "", "Method Called.");
    String name = eventTarget.attributeValue("name");
    String spanValue = "";
    if (name.equals("")) {
      name = eventTarget.attributeValue("value");
    }
    if(name.equals(""))
      spanValue = "image";
    else
      spanValue = name;
    String spanClass = eventTarget.attributeValue("class");
    info.append("Link '" + spanValue + "' Clicked by User");
  }
}
