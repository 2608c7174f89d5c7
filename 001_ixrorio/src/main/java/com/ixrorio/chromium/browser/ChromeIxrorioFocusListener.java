/*
 * Records form inputs one step behind the user's focus. A capturing focus listener on the document
 * element sees every focus change. It remembers the input that just got focus in the static
 * onFocusElementList. When focus next lands on a different element, it turns that remembered input
 * into a script element and passes it to Utils.addClick. Before remembering an input it checks
 * ChromeIxrorioChangeListener.onChangeElementList and skips any input already there, clearing that
 * list. The builder methods read the iframeXpathId field, which dumpEvent sets for a stored input
 * in a child frame and on resets after each event, so the builders must run between those two
 * steps.
 */
package com.ixrorio.chromium.browser;

import com.ixrorio.browser.Utils;
import com.ixrorio.chromium.util.ChromeUtils;
import com.ixrorio.script.elements.CheckBox;
import com.ixrorio.script.elements.EditField;
import com.ixrorio.script.elements.Radio;
import com.ixrorio.script.elements.Select;
import com.ixrorio.script.elements.TextArea;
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

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import pac1.Bean.ScriptUtilsBean;

public class ChromeIxrorioFocusListener implements Observer<Event>
{
  private final String className = "ChromeIxrorioFocusListener";
  /**
   * Used as the user action and in the step name of every element these builders make, so each
   * recorded input carries the action change.
   */
  public static final String ON_FOCOUS = "change";
  /**
   * Shared between dumpEvent and the builders and valid only during one on call; empty means the
   * main frame.
   */
  String iframeXpathId = "";

  private Browser browser;
  private ExecutorService browserExecutor;

  /*Last focused input element, waiting to be recorded when the focus moves on. */
  public static HashMap<Element, Event> onFocusElementList = new HashMap<>();

  public ChromeIxrorioFocusListener(Browser browser, ExecutorService browserExecutor)
  {
    this.browser = browser;
    this.browserExecutor = browserExecutor;
  }

  /**
   * This method adds a capturing focus listener to the document element.
   */
  @SuppressWarnings("deprecation")
  public void addHTMLElementsListeners(Document document)
  {
    String methodName = "addHTMLElementsListeners";
    Utils.scriptLog.debugLog(className, methodName, "", "", "Method Called.");
    // Focus events do not bubble, so the listener is registered in the capture phase (third
    // argument true) on the root, which lets one listener see focus on every descendant. get()
    // throws if the document has no root element.
    document.documentElement().filter(e -> e != null)
        .get().addEventListener(EventType.FOCUS, this, true);
  }

  /*
   * This Method is a call back method which gets the focus event and passes the focused element on.
   */
  @Override
  public void on(Event event)
  {
    try{
    String methodName = "handleEvent";
    Utils.scriptLog.debugLog(className, methodName, "", "", "Method Called.");
    // get() throws if the event has no target; the catch below logs it and nothing is recorded.
    Element element = (Element) event.target().filter(e -> e != null).get();
    
    // If this is my Element, then I should not process it
    String id = element.attributeValue("id");
   
    if (id != null && id.startsWith("cavisson_element_"))
    {
      return;
    }
    
    // While the checkpoint popup is open, focus changes are ignored and any pending input stays in
    // the map untouched.
    if (ChromeUtils.isCheckPointPopUpEnabled)
    {
      return;
    }
    
    // The builders read iframeXpathId; dumpEvent sets it for the input it records and it is reset
    // after it, leaving main-frame elements with an empty iframe xpath.
    dumpEvent(event, element);    
    iframeXpathId = "";
    }catch(Exception e)
    {
      Utils.scriptLog.stackTraceLog(className, "handleEvent", "", "", "Exception: ", e);
    }
  }

  /*
   * This method is used to fetch all attribute and xpath from html page for the onFocouseElement list....
   */
  private void dumpEvent(final Event s_Event, Element element)
  {
    String methodName = "dumpEvent";
    Utils.scriptLog.debugLog(className, methodName, "", "", "Method Called.");
    Element onFocouseElement = null;
    Event event = null;
            
    // A non-empty map means an earlier focused input is still waiting; this focus event is the
    // moment to record it.
    if(onFocusElementList.size() > 0)
    {
      try
      {
        // Blocks this callback for one second before the stored input is read, so the values
        // recorded are those present a second after the new focus.
        Thread.sleep(1000);
      }
      catch(InterruptedException interruptedException)
      {
        Utils.scriptLog.stackTraceLog(className, methodName, "", "", "Exception: ",
            interruptedException);
      }
      // Take only the first stored element
      Iterator<Element> iterator = onFocusElementList.keySet().iterator();
      // The loop stops once i reaches 1, so it reads only the first key; the map is cleared before
      // every put, so it never holds more than one entry anyway.
      for(int i = 0; iterator.hasNext() && i != 1; i++)
      {
        onFocouseElement = iterator.next();
        event = onFocusElementList.get(onFocouseElement);
      }
      // Refocusing the same element (same xpath) keeps the pending entry, to be recorded when the
      // focus moves on.
      if(Utils.getXPath(onFocouseElement).equals(Utils.getXPath(element)))
      {
        return;
      }
      // The stored input is the one recorded, so its own frame gives the iframe xpath.
      if(!onFocouseElement.document().frame().isMain())
      {
        iframeXpathId = Utils.getIframeXpath(browser, onFocouseElement);
      }
     
      if(onFocouseElement.nodeName().equalsIgnoreCase("input"))
      {
        Utils.scriptLog.debugLog(className, methodName, "", "", "Event Type: " + event.type() + "\r\n " +
            "Tag Name = " + onFocouseElement.nodeName());
       
        if(onFocouseElement.nodeName().equalsIgnoreCase("input"))
        {
          String type = onFocouseElement.attributeValue("type");
          String autocomplete = onFocouseElement.attributeValue("autocomplete");
          String value1 = onFocouseElement.attributeValue("value");
          // The live value property, not the value attribute, is what gets recorded, so text typed
          // since page load is captured.
          String value = ((InputElement) onFocouseElement).value();
          
          // The autocomplete test matches any other type that carries autocomplete on or off, so
          // such an input is recorded as an edit field; radio, checkbox and button-like inputs
          // are not.
          if (type.equalsIgnoreCase("text") || type.equalsIgnoreCase("") || (autocomplete
            .equalsIgnoreCase("on") || autocomplete.equalsIgnoreCase("off")) && !type.matches("(?i)radio|checkbox|submit|button|image") ||type.
              equalsIgnoreCase("password") || type.equalsIgnoreCase("search") || type.equalsIgnoreCase("tel") || type.equalsIgnoreCase("email") || type.equalsIgnoreCase("number")){                  
            // Example: an input with type date and autocomplete off fails every explicit type test
            // but passes the autocomplete clause, so it lands here. The same input without
            // autocomplete matches no branch, and nothing is recorded, though the map is still
            // cleared below.
            EditField field = getEditElement(event, onFocouseElement);
            // Only the edit field's value passes through ScriptUtilsBean.escapeStr; radio,
            // checkbox and reset values are stored as read.
            field.setValue(ScriptUtilsBean.escapeStr(value));
            Utils.addClick(browser,field);
            }  
          //if type is radio button then record its current value.
          else if (type.equalsIgnoreCase("radio"))
          {
            Radio radio = getRadioElement(event, onFocouseElement);
            // For a radio or checkbox the value property reflects the value attribute, not the
            // checked state, so the step records which option it is rather than whether it is on.
            radio.setValue(value);
            Utils.addClick(browser, radio);
          }
          //if type is check box then record its current value.
          else if (type.equalsIgnoreCase("checkbox"))
          {
            CheckBox checkbox = getCheckElement(event, onFocouseElement);
            checkbox.setValue(value);
            Utils.addClick(browser, checkbox);
          }
          else if (type.equalsIgnoreCase("reset"))
          {
            // A reset input with autocomplete on or off is caught by the first branch instead;
            // this branch takes the rest.
            EditField editField = getEditElement(event, onFocouseElement);
            editField.setValue(value);
            Utils.addClick(browser,editField);
          } 
        }
        else if(onFocouseElement.nodeName().equalsIgnoreCase("select"))
        {
          String optionalValue = "";
          if(!((SelectElement) onFocouseElement).isMultiple())
          {
            optionalValue = ((SelectElement) onFocouseElement).value();
          }
          else
          {
           List<OptionElement> options= ((SelectElement) onFocouseElement).options();
           for(int i = 0; i <options.size(); i++)
            {
              OptionElement ob = options.get(i);
              if (ob.isSelected() == true)
              {
                String value = ob.innerText();
                if(value.contains(","))
                {
                  value = value.replace(",","%2C");
                }
                optionalValue = (optionalValue.equals("")) ? value : optionalValue + ", " +  value ;
              }
            }
          }
          Select select = getSelectElement(event, onFocouseElement);
          select.setValue(optionalValue);
          Utils.addClick(browser, select);
        }
        else if(onFocouseElement.nodeName().equalsIgnoreCase("textarea"))
        {
          String value1 = ScriptUtilsBean.escapeStr(((TextAreaElement) onFocouseElement).attributeValue("value"));
          String value = ScriptUtilsBean.escapeStr(((TextAreaElement) onFocouseElement).value());
          TextArea textarea = getTextareaElement(event, onFocouseElement);
          textarea.setValue(value1);
          Utils.addClick(browser, textarea);
        }
      }
     // Clearing here, whichever branch ran or none, drops the pending input once a different
     // element gets focus, whether or not a step was made for it.
     onFocusElementList.clear();
    }
    //remember the focused input unless it was already recorded as changed.
    if(element.nodeName().equalsIgnoreCase("input"))
    {
      // Cleared again so the map holds only the newly focused input; focus on a non-input leaves
      // it empty.
      onFocusElementList.clear();
      Set<Element> set = ChromeIxrorioChangeListener.onChangeElementList.keySet();
      boolean changeElementFlag = false;
      // Matched by xPath rather than object identity, so an entry for the same node path counts as
      // a match whatever Element object holds it.
      for(Element elemet : set)
      {
        if(elemet.xPath().equals(element.xPath()))
        {
          changeElementFlag = true;
          break;
        }
      }
      if(changeElementFlag)
      {
        // An input already recorded as changed is not kept for a second recording; the whole
        // change list is cleared, not only the matching entry.
        ChromeIxrorioChangeListener.onChangeElementList.clear();
        return;
      }
      // The focus event is stored with the element, so the builders later take their event type
      // from this focus event and not from the one that triggers the recording.
      onFocusElementList.put(element, s_Event);
      return;  
    }
  }
  
  //to get edit field element

  private EditField getEditElement(Event s_Event, Element element)
  {
    String name = element.attributeValue("name");
    EditField editField = new EditField();
    editField.setEventType(s_Event.type().value());
    // The type is set in upper case only when present, so an input with an empty type yields an
    // EditField with no type. The radio and checkbox builders always set it.
    if (!element.attributeValue("type").toUpperCase().equals(""))
    {
      editField.setType(element.attributeValue("type").toUpperCase());
    }
    editField.setId(element.attributeValue("id"));
    editField.setClassAttribute(element.attributeValue("class"));
    editField.setXpath(Utils.getXPath(element));
    editField.setUserAction(ON_FOCOUS);
    editField.setName(name);
    // Step name and href use the browser's URL at recording time, which is when focus moves on,
    // not when the input was first focused.
    editField.setStepName(Utils.addStepName(browser.url(), element, ON_FOCOUS));
    editField.setOrdinal(Utils.getOrdinalValue(element, browser));
    editField.setTagName(element.nodeName());
    editField.setAttributes(Utils.getAllAttributes(element));
    // Read from the field, so the value is right only when this runs inside dumpEvent, before on
    // resets it.
    editField.setIframeXpath(iframeXpathId);
    editField.setHref(browser.url());
    return editField;
  }

  //To get Check box element

  private CheckBox getCheckElement(Event s_Event, Element element)
  {
    String name = element.attributeValue("name");
    CheckBox checkbox = new CheckBox();
    checkbox.setEventType(s_Event.type().value());
    // Always set, unlike getEditElement, since only radio or checkbox inputs reach this builder.
    checkbox.setType(element.attributeValue("type").toUpperCase());
    checkbox.setId(element.attributeValue("id"));
    checkbox.setClassAttribute(element.attributeValue("class"));
    checkbox.setUserAction(ON_FOCOUS);
    checkbox.setName(name);

    checkbox.setXpath(Utils.getXPath(element));
    checkbox.setStepName(Utils.addStepName(browser.url(), element, ON_FOCOUS));
    checkbox.setOrdinal(Utils.getOrdinalValue(element, browser));
    checkbox.setTagName(element.nodeName());
    checkbox.setAttributes(Utils.getAllAttributes(element));
    // Same iframe xpath rule as getEditElement: valid only during the dumpEvent call.
    checkbox.setIframeXpath(iframeXpathId);
    checkbox.setHref(browser.url());
    return checkbox;
  }

  /*This method is used to get Radio button element detail*/
  private Radio getRadioElement(Event s_Event, Element element)
  {
    String name = element.attributeValue("name");

    Radio radioButton = new Radio();
    radioButton.setEventType(s_Event.type().value());
    // Always set, since only inputs of type radio reach this builder.
    radioButton.setType(element.attributeValue("type").toUpperCase());
    radioButton.setId(element.attributeValue("id"));
    radioButton.setClassAttribute(element.attributeValue("class"));
    radioButton.setUserAction(ON_FOCOUS);
    radioButton.setName(name);

    radioButton.setXpath(Utils.getXPath(element));
    radioButton.setStepName(Utils.addStepName(browser.url(), element, ON_FOCOUS));
    radioButton.setOrdinal(Utils.getOrdinalValue(element, browser));
    radioButton.setTagName(element.nodeName());
    radioButton.setAttributes(Utils.getAllAttributes(element));
    radioButton.setIframeXpath(iframeXpathId);
    radioButton.setHref(browser.url());
    return radioButton;
  }
 
  /** This Method is used to get the detail of the text area element*/
  
  private TextArea getTextareaElement(Event s_Event, Element element) {
    String name = element.attributeValue("name");
    TextArea textArea = new TextArea();
    // Builds the same fields as the other builders except the type, which is not set.
    textArea.setEventType(s_Event.type().value());
    textArea.setId(element.attributeValue("id"));
    textArea.setClassAttribute(element.attributeValue("class"));
    textArea.setUserAction(ON_FOCOUS);
    textArea.setName(name);

    textArea.setXpath(Utils.getXPath(element));
    textArea.setStepName(Utils.addStepName(browser.url(), element, ON_FOCOUS));
    textArea.setOrdinal(Utils.getOrdinalValue(element, browser));
    textArea.setTagName(element.nodeName());
    textArea.setAttributes(Utils.getAllAttributes(element));
    textArea.setIframeXpath(iframeXpathId);
    textArea.setHref(browser.url());
    return textArea;

  }
  
  /** This Method is used to get the detail of the select tag element*/
  
  private Select getSelectElement(Event s_Event, Element element)
  {
    String name = element.attributeValue("name");
    // Falls back to the id when the name attribute is empty, so the step still carries an
    // identifying name.
    if(name.equals(""))
      name = element.attributeValue("id");
    
    Select select = new Select();
    select.setEventType(s_Event.type().value());
    select.setId(element.attributeValue("id"));
    select.setClassAttribute(element.attributeValue("class"));
    select.setUserAction(ON_FOCOUS);
    select.setName(name);

    select.setXpath(Utils.getXPath(element));
    select.setStepName(Utils.addStepName(browser.url(), element, ON_FOCOUS));
    select.setOrdinal(Utils.getOrdinalValue(element, browser));
    select.setTagName(element.nodeName());
    select.setAttributes(Utils.getAllAttributes(element));
    select.setIframeXpath(iframeXpathId);
    select.setHref(browser.url());
    return select;
  }
 
}
