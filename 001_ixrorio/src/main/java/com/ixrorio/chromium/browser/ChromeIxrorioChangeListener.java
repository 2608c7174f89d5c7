/*
 * Records a user's edits to form fields in a JxBrowser page as script elements.
 * addHTMLElementsListeners registers this observer for change events on the document root in
 * capture mode, so changes on the root's descendants reach on(). on() skips some events, computes
 * the CSS path and, for elements outside the main frame, the iframe XPath into instance fields,
 * then calls dumpEvent. dumpEvent picks a builder by tag name and input type, stores the field's
 * current value and passes the element to Utils.addClick. The builders read cssPath and
 * iframeXpathId, so on() must set them before dumpEvent runs. Each builder also writes the shared
 * static changeElement.
 */
package com.ixrorio.chromium.browser;

import com.ixrorio.browser.Utils;
import com.ixrorio.chromium.util.CSSPathUtil;
import com.ixrorio.chromium.util.ChromeUtils;
import com.ixrorio.script.elements.AbstractElement;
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
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import pac1.Bean.ScriptPasswordEncrypter;
import pac1.Bean.ScriptUtilsBean;

public class ChromeIxrorioChangeListener implements Observer<Event>// Work for Chrome
{
  private final String className = "ChromeIxrorioChangeListener";

  /**
   * ON_CHANGE is stored as the user action on every built element, while ON_CHANGE_PREFIX is
   * passed to Utils.addStepName to form step names.
   */
  public static final String ON_CHANGE = "change";
  public static final String ON_CHANGE_PREFIX = "enter";
  
  /**
   * Static, so it is shared by all instances and overwritten by each get*Element builder; it holds
   * the element built for the latest change.
   */
  public static AbstractElement changeElement ;

  /**
   * An empty value means the target is in the main frame; otherwise on() sets it for the current
   * event and clears it after dumpEvent.
   */
  private String iframeXpathId= ""; 
  /**
   * Written by on() for each event before dumpEvent, and read by every builder.
   */
  private String cssPath = "";
  private Browser browser ;
  
  /**
   * Static map keyed by DOM element, so a repeated change on the same element replaces its stored
   * event.
   */
  public static HashMap<Element, Event> onChangeElementList = new HashMap<Element, Event>();
  
  private ExecutorService browserExecutor;
  
  public ChromeIxrorioChangeListener(Browser browser, ExecutorService browserExecutor)
  {
    this.browser = browser; 
    this.browserExecutor = browserExecutor;
  }

  /**
   * Listening once on the document element with capture set to true lets one registration see
   * change events on all descendants; a document with no root element gets no listener.
   */
  public void addHTMLElementsListeners(Document document)
  {
    Utils.scriptLog.debugLog(className, "addHTMLElementsListeners", "", "", "Method Called.");
    Element element = null;
    if (document.documentElement().isPresent())
    {
      element =document.documentElement().get();
    }

    if(element != null)
      element.addEventListener(EventType.CHANGE, this, true);
  }

  @Override
  public void on(Event event)
  { 
    try
    {
      Utils.scriptLog.debugLog(className, "handleEvent", "", "", "Method Called.");
      // Clears the focus listener's shared map and the paste snapshot in Utils on every change,
      // before any of the early returns below.
      ChromeIxrorioFocusListener.onFocusElementList.clear();
      Utils.initialValBeforePaste = null;
      // get() throws on an empty target and the cast throws on a non-element node; either
      // exception is caught below and logged, so no step is recorded.
      Element element = ((Element) (event.target()).filter(Objects::nonNull).get());
  
      String elementId = element.attributeValue("id");
      // Elements whose id has this prefix are skipped, so changes on them never produce a step.
      if (elementId!=null && elementId .startsWith("cavisson_element_"))
      {
        return;
      }

      // While the checkpoint popup flag is set, changes are ignored after the shared state above
      // has already been cleared.
      if (ChromeUtils.isCheckPointPopUpEnabled) return;
      // For a main-frame element this is skipped and iframeXpathId keeps the empty value left by
      // the previous reset.
      if(!element.document().frame().isMain()) iframeXpathId = Utils.getIframeXpath(browser, element);

      Utils.scriptLog.debugLog(className, "handleEvent", "", "", "generateCssPath Method Called.");

      cssPath = Utils.generateCssPath(element.document().frame(), element);
      // Falls back to CSSPathUtil only when Utils returns an empty path.
      if(cssPath.equals("")) cssPath = new CSSPathUtil().cssPath(element,false);
            
      // The element is stored with its event before the script element is built.
      onChangeElementList.put(element, event);

      dumpEvent(event, (Element) (event.target().filter(Objects::nonNull).get()));

      iframeXpathId = "";//reset it
    }
    catch (Exception e)
    {
      Utils.scriptLog.stackTraceLog(className, "handleEvent", "", "", "Exception: ", e);
    }
  }  

  
  private void dumpEvent(Event event, Element element)
  {
    Utils.scriptLog.debugLog(className, "dumpEvent", "", "", "Method Called.");
    
    Utils.scriptLog.debugLog(className, "dumpEvent", "", "", "Event Type: " + event.type()+"\r\n Tag Name = "+element.nodeName());
    
    // Reads the live value property, since the value attribute only holds the initial markup
    // value.
    if (element.nodeName().equalsIgnoreCase("input"))// work with onChange for type text, number
    {
      String type = element.attributeValue("type");
      String initialValue = element.attributeValue("autocomplete");
      String value = element.attributeValue("value");
      value = ((InputElement) element).value();
      
      String encValue = "";
      
      // Encrypts when the setting is on and either the type is password or the value matches one
      // of the configured sensitive regexes; a text field holding a value that matches a regex is
      // encrypted too.
      if (Utils.getScriptBrowserSettings().isEncryptSensitiveInfo() && (type.equalsIgnoreCase("password") || Utils.match_regex_list(Utils.getScriptBrowserSettings().getSensitiveInfoRegex() , value)))
      {
        encValue = new String(ScriptPasswordEncrypter.encryptString(value.toCharArray()));
      }

      // An empty type is handled as text. A non-empty encValue is stored as the text ns_decrypt(\"
      // + encValue + \") with the backslashes kept, and otherwise the value goes through
      // escapeStr.
      if (type.equalsIgnoreCase("text") || type.equalsIgnoreCase("")
          || type.equalsIgnoreCase("password") || type.equalsIgnoreCase("search")
          || type.equalsIgnoreCase("tel") || type.equalsIgnoreCase("email")
          || type.equalsIgnoreCase("number"))
      {
        // The builder also overwrites the static changeElement.
        EditField editelement = getEditElement(event, element);
        //need for escape special chars like double coats 
        if (encValue.equals("")) 
          editelement.setValue(ScriptUtilsBean.escapeStr(value));   
        else 
          editelement.setValue("ns_decrypt(\\\"" + encValue + "\\\")");
        
        Utils.addClick(browser, editelement);
      }
      else if (type.equalsIgnoreCase("radio") || type.equalsIgnoreCase("checkbox"))
      {
        // radio and checkbox changes are not recorded here
      }
      else if (type.equalsIgnoreCase("reset"))
      {
        // Unlike the text branch, a plain value is stored here without escapeStr.
        EditField editElement = getEditElement(event, element);
        if (encValue.equals(""))
          editElement.setValue(value);
        else
          editElement.setValue("ns_decrypt(\\\"" + encValue + "\\\")");
        Utils.addClick(browser, editElement);
      }
      else 
      {
        // Any other input type, such as date or range, is recorded the same way as the text
        // branch.
        EditField editelement = getEditElement(event, element);
        if (encValue.equals(""))
          editelement.setValue(ScriptUtilsBean.escapeStr(value));
        else
          editelement.setValue("ns_decrypt(\\\"" + encValue + "\\\")");
        Utils.addClick(browser, editelement);
      }
    }
    else if (element.nodeName().equalsIgnoreCase("select"))// multiselect values are written comma separated
    {
      String value = "";
      
      // A single select records the select's value property. A multiple select joins the inner
      // text of each selected option with ", " and turns commas inside an option into %2C, so
      // options "A" and "B,C" give "A, B%2CC".
      if(!((SelectElement) element).isMultiple())
      {
        value = ((SelectElement) element).value();
      }
      else
      {
        List<OptionElement> list = ((SelectElement) element).options();
        for(int i = 0;i < list.size();i++)
        {
          OptionElement op = list.get(i);
          if(op.isSelected())
          {
            String optionText = op.innerText();
            if(optionText.contains(",")) optionText = optionText.replace(",", "%2C");
            value = value.equals("") ? optionText :  value + ", " + optionText;
          }
        }
      }

      Select selectelement = getSelectElement(event, element);
      selectelement.setValue(value);
      Utils.addClick(browser, selectelement);
         
    }
    else if (element.nodeName().equalsIgnoreCase("textarea"))
    { 
      // Textarea values are escaped but never encrypted, whatever the sensitive-info setting.
      String value = ((TextAreaElement) element).value();
      // For escaping quotes ,double quotes and slash .
      value = ScriptUtilsBean.escapeStr(value);
      TextArea textareaElement = getTextareaElement(event, element);
      textareaElement.setValue(value);
      Utils.addClick(browser, textareaElement);
    }
  }

  /**
   * Builds an EditField from the element's attributes, the paths held in the instance fields, the
   * current page URL and a timestamp, and stores it in changeElement as well as returning it.
   */
  private EditField getEditElement(Event event, Element element)
  {
    String name = element.attributeValue("name");

    EditField editelement = new EditField();
    editelement.setEventType(event.type().value());

    // The type is stored upper-cased and only when it is non-empty, so type="number" gives NUMBER
    // and an empty type is left unset.
    if (!element.attributeValue("type").toUpperCase().equals(""))
      editelement.setType(element.attributeValue("type").toUpperCase());

    editelement.setId(element.attributeValue("id"));
    editelement.setClassAttribute(element.attributeValue("class"));

    editelement.setCssPath(cssPath);
    editelement.setXpath(Utils.getXPath(element));
    editelement.setUserAction(ON_CHANGE);

    editelement.setName(name);

    // The step name comes from the current browser URL, the element and the "enter" prefix.
    editelement.setStepName(Utils.addStepName(browser.url(), element, ON_CHANGE_PREFIX));

    editelement.setOrdinal(Utils.getOrdinalValue(element, browser));
    
    editelement.setTagName(element.nodeName());
    editelement.setAttributes(Utils.getAllAttributes(element));
    // Reads the value that on() set for this event; it is empty for the main frame.
    editelement.setIframeXpath(iframeXpathId);
    editelement.setHref(browser.url());
    editelement.setPageTimeStamp(System.currentTimeMillis())  ;
    changeElement = editelement ;
    return editelement;
  }

  /**
   * Builds a CheckBox the same way as getEditElement, except that the upper-cased type is set even
   * when it is empty and no value is assigned here.
   */
  private CheckBox getCheckElement(Event event, Element element)
  {
    String name = element.attributeValue("name");

    CheckBox checkelement = new CheckBox();
    checkelement.setEventType(event.type().value());

    checkelement.setType(element.attributeValue("type").toUpperCase());

    checkelement.setId(element.attributeValue("id"));
    checkelement.setClassAttribute(element.attributeValue("class"));

    checkelement.setUserAction(ON_CHANGE);

    checkelement.setName(name);
    checkelement.setCssPath(cssPath);
    
    checkelement.setXpath(Utils.getXPath(element));
    checkelement.setStepName(Utils.addStepName(browser.url(), element, ON_CHANGE_PREFIX));
    checkelement.setOrdinal(Utils.getOrdinalValue(element, browser));

    checkelement.setTagName(element.nodeName());
    checkelement.setAttributes(Utils.getAllAttributes(element));
    checkelement.setIframeXpath(iframeXpathId);
    checkelement.setHref(browser.url());
    checkelement.setPageTimeStamp(System.currentTimeMillis()) ;
    changeElement = checkelement ;
    return checkelement;
  }

  
  /**
   * Builds a Radio with the same fields as getCheckElement and also stores it in changeElement.
   */
  private Radio getRadioElement(Event event, Element element)
  {
    String name = element.attributeValue("name");

    Radio radioelement = new Radio();    
    radioelement.setEventType(event.type().value());

    radioelement.setType(element.attributeValue("type").toUpperCase());

    radioelement.setId(element.attributeValue("id"));
    radioelement.setClassAttribute(element.attributeValue("class"));

    radioelement.setUserAction(ON_CHANGE);

    radioelement.setName(name);
    radioelement.setCssPath(cssPath);
    radioelement.setXpath(Utils.getXPath(element));
    radioelement.setStepName(Utils.addStepName(browser.url(), element, ON_CHANGE_PREFIX));

    radioelement.setOrdinal(Utils.getOrdinalValue(element, browser));

    radioelement.setTagName(element.nodeName());
    radioelement.setAttributes(Utils.getAllAttributes(element));
    radioelement.setIframeXpath(iframeXpathId);
    radioelement.setHref(browser.url());
    radioelement.setPageTimeStamp(System.currentTimeMillis()) ;
    changeElement = radioelement ;
    return radioelement;
  }

  
  /**
   * A TextArea gets no type attribute; all the other fields match the other builders.
   */
  private TextArea getTextareaElement(Event event, Element element)
  {
    String name = element.attributeValue("name");

    TextArea textareaelement = new TextArea();

    textareaelement.setEventType(event.type().value());

    textareaelement.setId(element.attributeValue("id"));
    textareaelement.setClassAttribute(element.attributeValue("class"));

    textareaelement.setUserAction(ON_CHANGE);

    textareaelement.setName(name);

    textareaelement.setCssPath(cssPath);
    textareaelement.setXpath(Utils.getXPath(element));

    textareaelement.setStepName(Utils.addStepName(browser.url(), element, ON_CHANGE_PREFIX));

    textareaelement.setOrdinal(Utils.getOrdinalValue(element, browser));

    textareaelement.setTagName(element.nodeName());
    textareaelement.setAttributes(Utils.getAllAttributes(element));
    textareaelement.setIframeXpath(iframeXpathId);
    textareaelement.setHref(browser.url());
    textareaelement.setPageTimeStamp(System.currentTimeMillis())  ;
    changeElement = textareaelement ;
    return textareaelement;
  }
  
  private Select getSelectElement(Event event, Element element)
  {
    String name = element.attributeValue("name");
    
    // When the name attribute is empty the id is used, so a select with id "city" and no name is
    // recorded with the name "city".
    if (name.equals("")) name = element.attributeValue("id");

    Select select = new Select();
    
    select.setEventType(event.type().value());

    select.setId(element.attributeValue("id"));
    select.setClassAttribute(element.attributeValue("class"));

    select.setUserAction(ON_CHANGE);

    select.setName(name);

    select.setCssPath(cssPath);
    select.setXpath(Utils.getXPath(element));
    
    select.setStepName(Utils.addStepName(browser.url(), element, ON_CHANGE_PREFIX)) ;
    
    select.setOrdinal(Utils.getOrdinalValue(element, browser));

    select.setTagName(element.nodeName());
    select.setAttributes(Utils.getAllAttributes(element));
    select.setIframeXpath(iframeXpathId);
    select.setHref(browser.url());
    select.setPageTimeStamp(System.currentTimeMillis()) ;
    // As in every builder, the shared changeElement is replaced by the element just built.
    changeElement = select ;
    return select;
  }
}
