/*
 * Records an input or textarea value as a script step when a field loses focus with a value that
 * differs from one saved earlier in Utils.initialValBeforePaste. addAllHTMLElementsListeners
 * registers this observer for blur on the document root. on reads the field, stores its CSS path
 * and iframe XPath in instance fields, and calls getEditElement or getTextareaElement, which copy
 * them into a new element that Utils.addClick records. Sensitive input values are encrypted before
 * recording, and the saved value is cleared after a step is added.
 */
package com.ixrorio.chromium.browser;

import com.ixrorio.browser.Utils;
import com.ixrorio.chromium.util.CSSPathUtil;
import com.ixrorio.script.elements.EditField;
import com.ixrorio.script.elements.TextArea;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.dom.InputElement;
import com.teamdev.jxbrowser.dom.TextAreaElement;
import com.teamdev.jxbrowser.dom.event.Event;
import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.event.Observer;

import pac1.Bean.ScriptPasswordEncrypter;
import pac1.Bean.ScriptUtilsBean;

public class ChromeBlurEventListener implements Observer<Event>
{
    private final String className = "ChromeBlurEventListener";
    private Browser browser;
    private String cssPath = "";
    /**
     * ON_CHANGE is the user action stored on recorded elements, and ON_CHANGE_PREFIX is passed to
     * the step-name builder.
     */
    public static final String ON_CHANGE = "change";
    public static final String ON_CHANGE_PREFIX = "enter";
    /**
     * cssPath and iframeXpathId are set in on before either builder runs, and both builders read
     * them, so they carry the last event's values between calls.
     */
    private String iframeXpathId = "";

    public ChromeBlurEventListener(Browser browser)
    {
        this.browser = browser;
    }

    public void addAllHTMLElementsListeners(Document doc)
    {
        Utils.scriptLog.debugLog(className, "addHTMLElementsListeners", "", "", "Method Called.");
        Element rootElement = null;
        if (doc.documentElement().isPresent())
        {
            rootElement = doc.documentElement().get();
        }

        if (null != rootElement)
        {
            // Blur does not bubble, so the listener is registered for the capture phase (true) on
            // the root element to see blur from every field below it. If the document has no root
            // element, nothing is registered.
            rootElement.addEventListener(EventType.BLUR, this, true);
        }
    }
    @Override
    public void on(Event event)
    {
        Utils.scriptLog.debugLog(className, "handleEvent", "", "",
                "method called.");
        // Assumes the event has a target that is an Element; an empty target makes get() throw.
        Element targetElement = (Element) event.target().filter(target -> target != null).get();
        String value = null;
        // Only input and textarea set a value; any other tag leaves it null, so no step is
        // recorded.
        if (targetElement.nodeName().equalsIgnoreCase("input"))
        {
            InputElement inputHtmlElement = (InputElement) targetElement;  
            value = inputHtmlElement.value();
        }else if (targetElement.nodeName().equalsIgnoreCase("textarea"))
        {
            TextAreaElement textareaHtmlElement = (TextAreaElement) targetElement;
            // Textarea text is escaped here, so the textarea branch below stores it as is, while
            // input values are escaped only when stored.
            value = ScriptUtilsBean.escapeStr(textareaHtmlElement.value());
        }
        Utils.scriptLog.debugLog(className, "handleEvent", "", "",
                "initialValBeforePaste=" + Utils.initialValBeforePaste + ", new value=" + value);
        // A step is added only when a saved value exists and differs from the field's current
        // value; an equal value adds nothing and leaves initialValBeforePaste set.
        if (null != Utils.initialValBeforePaste && null != value && !Utils.initialValBeforePaste.equals(value)) {
            Utils.scriptLog.debugLog(className, "handleEvent", "", "", "change listener could not capture the paste event.");

            // The iframe XPath is looked up only for fields outside the main frame; main-frame
            // fields get an empty one.
            iframeXpathId = targetElement.document().frame().isMain() ? "" : Utils.getIframeXpath(browser, targetElement);
            Utils.scriptLog.debugLog(className, "handleEvent", "", "", "generateCssPath Method Called.");
            cssPath = Utils.generateCssPath(targetElement.document().frame(), targetElement);
                // An empty path from Utils.generateCssPath falls back to CSSPathUtil, called with
                // false as its second argument.
                if (cssPath.equals(""))
                {
                    CSSPathUtil sp = new CSSPathUtil();
                    cssPath = sp.cssPath(targetElement, false);
                }
                if (targetElement.nodeName().equalsIgnoreCase("input"))
                {
                    String type = targetElement.attributeValue("type");
                    String encryptedString = "";
                    // Encryption applies only when the setting is on and the field is either a
                    // password or has a value matching one of the sensitive-info patterns.
                    if ((Utils.getScriptBrowserSettings().isEncryptSensitiveInfo()) && (type.equalsIgnoreCase("password")
                            || (Utils.match_regex_list(Utils.getScriptBrowserSettings().getSensitiveInfoRegex(), value)))) {
                        encryptedString = new String(ScriptPasswordEncrypter.encryptString(value.toCharArray()));
                    } 
                    EditField domElement = getEditElement(event, targetElement);
                    if(encryptedString.equals("")) {
                        domElement.setValue(ScriptUtilsBean.escapeStr(value));
                    } else {
                        // The encrypted text is wrapped as ns_decrypt(\"...\") with
                        // backslash-escaped quotes, so it can sit inside a quoted string of the
                        // generated script.
                        domElement.setValue("ns_decrypt(\\\"" + encryptedString + "\\\")");
                    }
                    Utils.addClick(browser, domElement);    
                 }else if(targetElement.nodeName().equalsIgnoreCase("textarea")) {    
                     TextArea domElement = getTextareaElement(event, targetElement);
                     domElement.setValue(value);
                     Utils.addClick(browser, domElement);
                 }
                // Clearing the saved value means a later blur records nothing until a new value is
                // saved.
                Utils.initialValBeforePaste = null;
            }
    }

    private EditField getEditElement(Event event, Element targetElement)
    {
        String targetElementName = targetElement.attributeValue("name");
        EditField domElement = new EditField();
        domElement.setEventType(event.type().value());
        // type is stored upper-cased and only when non-empty; for example, "text" becomes "TEXT".
        if(!targetElement.attributeValue("type").toUpperCase().equals(""))
            domElement.setType(targetElement.attributeValue("type").toUpperCase());
        domElement.setId(targetElement.attributeValue("id"));
        domElement.setClassAttribute(targetElement.attributeValue("class"));
        domElement.setCssPath(cssPath);
        domElement.setXpath(Utils.getXPath(targetElement));
        domElement.setUserAction(ON_CHANGE);
        domElement.setName(targetElementName);
        domElement.setStepName(Utils.addStepName(browser.url(), targetElement, ON_CHANGE_PREFIX));
        domElement.setOrdinal(Utils.getOrdinalValue(targetElement, browser));
        domElement.setTagName(targetElement.nodeName());
        domElement.setAttributes(Utils.getAllAttributes(targetElement));
        domElement.setIframeXpath(iframeXpathId);
        domElement.setHref(browser.url());
        // The element is stamped with the wall-clock time, in milliseconds, at the moment it is
        // built.
        domElement.setPageTimeStamp(System.currentTimeMillis());
        return domElement;
    }

    private TextArea getTextareaElement(Event event, Element targetElement)
    {
        // Builds the textarea counterpart of getEditElement with the same fields except type,
        // which is never set here.
        String targetElementName = targetElement.attributeValue("name");
        TextArea domElement = new TextArea();
        domElement.setEventType(event.type().value());
        domElement.setId(targetElement.attributeValue("id"));
        domElement.setClassAttribute(targetElement.attributeValue("class"));
        domElement.setUserAction(ON_CHANGE);
        domElement.setName(targetElementName);
        domElement.setCssPath(cssPath);
        domElement.setXpath(Utils.getXPath(targetElement));
        domElement.setStepName(Utils.addStepName(browser.url(), targetElement, ON_CHANGE_PREFIX));
        domElement.setOrdinal(Utils.getOrdinalValue(targetElement, browser));
        domElement.setTagName(targetElement.nodeName());
        domElement.setAttributes(Utils.getAllAttributes(targetElement));
        domElement.setIframeXpath(iframeXpathId);
        domElement.setHref(browser.url());
        domElement.setPageTimeStamp(System.currentTimeMillis());
        return domElement;
    }

}
