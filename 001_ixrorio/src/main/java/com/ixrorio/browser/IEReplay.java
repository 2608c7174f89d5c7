/*
 * Replays a recorded script in an Internet Explorer window driven through the JNIWrapper
 * automation API. initReplay first resets Utils.clicks. readFile then joins the script's lines
 * into complete calls, and createElement turns each call into a typed element whose fields are
 * filled by parseEventData and setValueToElement. startReplay opens the browser at the baseURL
 * captured during parsing, finds each queued element in the live DOM with findElement, and clicks
 * it or sets its value. stopReplay closes the browser, so baseURL and the click list must be
 * filled by parsing before replay starts.
 */
package com.ixrorio.browser;

import com.cavisson.ixrorio.gui.java.client.common.ScriptBrowserSettings;
import com.cavisson.ixrorio.gui.java.client.common.ScriptLog;
import com.jniwrapper.win32.ie.IEAutomation;
import com.jniwrapper.win32.ie.WebBrowser;
import com.jniwrapper.win32.ie.dom.HTMLDocument;
import com.jniwrapper.win32.ie.dom.HTMLElement;
import com.jniwrapper.win32.ie.dom.OptionElement;
import com.jniwrapper.win32.ie.dom.SelectElement;
import com.ixrorio.script.elements.AbstractElement;
import com.ixrorio.script.elements.Button;
import com.ixrorio.script.elements.CheckBox;
import com.ixrorio.script.elements.EditField;
import com.ixrorio.script.elements.ImageMap;
import com.ixrorio.script.elements.Link;
import com.ixrorio.script.elements.IxrorioBrowser;
import com.ixrorio.script.elements.Radio;
import com.ixrorio.script.elements.ScriptElement;
import com.ixrorio.script.elements.Select;
import com.ixrorio.script.elements.Span;
import com.ixrorio.script.elements.TextArea;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLInputElement;

import pac1.Bean.ScriptFlowData;

public class IEReplay {
  /**
   * Set only when a browser call's "browserurl" value is parsed on an IxrorioBrowser; startReplay
   * navigates here, and it stays null if no such value was parsed.
   */
  String baseURL = null;
  WebBrowser browser = null;
  private String className = "IEReplay";
  /**
   * Raw script text given to the constructor; readFile splits it on "\n".
   */
  private String scriptData = null;

  /**
   * Settings and the log go into static Utils fields, so they are shared by every instance, and
   * all later logging goes through Utils.scriptLog.
   */
  public IEReplay (ScriptLog scriptLog, String scriptData, ScriptBrowserSettings scriptBrowserSettings) {
    Utils.setScriptBrowserSettings(scriptBrowserSettings);
    Utils.scriptLog = scriptLog;
    Utils.scriptLog.debugLog(className, "Constructor", "", "", "Method Called.");
    this.scriptData = scriptData;
  }

  /**
   * A call may span several lines: trimmed lines are joined with no separator until a line ends
   * with ");". For example, the lines X( and "a=b"); become X("a=b");. An exception from
   * createElement stops the loop, and calls parsed before it stay queued.
   */
  public void readFile() {
    Utils.scriptLog.debugLog(className, "readFile", "", "", "Method Called.");
    BufferedReader br = null;
    String scriptLines[] = scriptData.split("\n");
    int i = 0;
    StringBuffer scriptApi = new StringBuffer();
    boolean isParsing = false;

    try {
      String sCurrentLine = null;
      for (i = 0; i < scriptLines.length; i++) {
        sCurrentLine = scriptLines[i].trim();
        // The API name list is fetched again for every line from a new ScriptFlowData.
        String[] nsApiList = new ScriptFlowData().getNsApiList();
        // A line that begins with an API name while a call is still open is appended to that call;
        // it does not start a new one.
        if (isApiStart(sCurrentLine.trim(), nsApiList)) {
          Utils.scriptLog.debugLog(className, "readFile", "", "", "Found starting of api");
          isParsing = true;
        }
        if (isParsing) {
          scriptApi.append(sCurrentLine);
          if (sCurrentLine.endsWith(");")) {
            Utils.scriptLog.debugLog(className, "readFile", "", "", "Found api=" + scriptApi.toString());
            createElement(scriptApi.toString());
            // The buffer is emptied so the next call starts from nothing.
            scriptApi.delete(0, scriptApi.length());
            isParsing = false;
          }
        }
      }

    }
    catch (Exception e) {
      Utils.scriptLog.stackTraceLog(className, "readFile", "", "", "Exception in creating Script api element.", e);
    }
    finally {
      try {
        if (null != br) {
          br.close();
        }
      }
      catch (IOException ex) {
        Utils.scriptLog.stackTraceLog(className, "readFile", "", "", "Exception in closing script BufferedReader.", ex);
      }
    }
  }

  /**
   * Matches by prefix on the trimmed input, so an entry is found even when more text follows it;
   * an empty array gives false.
   */
  public boolean isApiStart(String input, String apis[]) {
    for (int i = 0; i < apis.length; i++) {
      if (input.trim().startsWith(apis[i])) {
        return true;
      }
    }
    return false;
  }

  /**
   * Each queued element is looked up in the current page and outlined in red. A "click" action
   * clicks it. A "change" action is dispatched on the element's toString prefix. Other actions
   * only get the outline, and elements that are not found are skipped.
   */
  public void startReplay() {
    Utils.scriptLog.debugLog(className, "startReplay", "", "", "Method Called.");
    browser = new IEAutomation();
    ((IEAutomation) browser).setVisible(true);
    navigateBrowserToURL(baseURL);

    HTMLElement htmlElement = null;
    for (int i = 0; i < Utils.getClicks().size(); i++) {
      AbstractElement clickEvent = Utils.getClicks().get(i);
      // The document is fetched again for each step, so the lookup sees the page left by the
      // previous action.
      htmlElement = findElement(browser.getDocument(), clickEvent);
      if (!(null == htmlElement)) {
        browser.waitReady();
        htmlElement.setBorder(Color.RED);
        if ("click".equals(clickEvent.getUserAction())) {
          browser.waitReady();
          Utils.scriptLog.debugLog(className, "startReplay", "", "", "Clicking link element.");
          htmlElement.click();
        }
        else if ("change".equals(clickEvent.getUserAction())) {
          browser.waitReady();
          // The dispatch compares clickEvent.toString() with each API constant, so an element's
          // toString must begin with its API name for any branch to run.
          if (clickEvent.toString().startsWith(EditField.NS_EDIT_FIELD)) {
            Utils.scriptLog.debugLog(className, "startReplay", "", "", "Changing Edit field value");

            ((HTMLInputElement) htmlElement).setValue(clickEvent.getValue());
          }
          else if (clickEvent.toString().startsWith(AbstractElement.NS_LIST)) {
            Utils.scriptLog.debugLog(className, "startReplay", "", "", "Changing list value=" + clickEvent.getValue());
            SelectElement sel = (SelectElement) htmlElement;
            // List choices come from the element's name, not its value, split on commas. Each item
            // selects every option whose text is exactly equal to it, so a name of Red,Blue
            // selects the options titled Red and Blue.
            String[] items = clickEvent.getName().split(",");

            List options = sel.getOptions();
            for (int j = 0; j < items.length; j++) {
              for (int k = 0; k < options.size(); k++) {
                OptionElement optionSel = (OptionElement) options.get(k);

                if (optionSel.getText().equals(items[j]))
                  optionSel.select();
              }
            }
          }
          else if (clickEvent.toString().startsWith(AbstractElement.NS_CHECK_BOX)) {
            browser.waitReady();

            Utils.scriptLog.debugLog(className, "startReplay", "", "", "Changing Check box value");
            htmlElement.click();
          }
          else if (clickEvent.toString().startsWith(AbstractElement.NS_RADIO_GROUP)) {
            htmlElement.click();
            browser.waitReady();
          }
          else if (clickEvent.toString().startsWith(AbstractElement.NS_TEXT_AREA)) {
            htmlElement.setText(clickEvent.getValue());
            browser.waitReady();
          }
          browser.waitReady();
        }
      }

      try {
        // The fixed 5000 ms pause follows every step, found or not, so n steps take at least 5n
        // seconds.
        Thread.sleep(5000);
      }
      catch (InterruptedException e) {
        Utils.scriptLog.stackTraceLog(className, "readFile", "", "", "Exception in Simulating Script Replay Action.", e);
      }
    }
  }

  /**
   * The first prefix that matches chooses the element class; a call that matches no prefix leaves
   * inst null and nothing is queued.
   */
  private void createElement(String scriptApiData) {
    Utils.scriptLog.debugLog(className, "createElement", "", "", "Method Called.");
    AbstractElement inst = null;
    if (scriptApiData.startsWith(AbstractElement.NS_BUTTON)) {
      inst = new Button();
      populateEventFromData(inst, scriptApiData);
    }
    else if (scriptApiData.startsWith(AbstractElement.NS_EDIT_FIELD)) {
      inst = new EditField();
      populateEventFromData(inst, scriptApiData);
    }
    else if (scriptApiData.startsWith(AbstractElement.NS_LINK)) {
      inst = new Link();
      populateEventFromData(inst, scriptApiData);
    }
    else if (scriptApiData.startsWith(AbstractElement.NS_MAP_AREA)) {
      inst = new ImageMap();
      populateEventFromData(inst, scriptApiData);
    }
    else if (scriptApiData.startsWith(AbstractElement.NS_LIST)) {
      inst = new Select();
      populateEventFromData(inst, scriptApiData);
    }
    else if (scriptApiData.startsWith(AbstractElement.NS_CHECK_BOX)) {
      inst = new CheckBox();
      populateEventFromData(inst, scriptApiData);
    }
    else if (scriptApiData.startsWith(AbstractElement.NS_RADIO_GROUP)) {
      inst = new Radio();
      populateEventFromData(inst, scriptApiData);
    }
    else if (scriptApiData.startsWith(AbstractElement.NS_TEXT_AREA)) {
      inst = new TextArea();
      populateEventFromData(inst, scriptApiData);
    }
    else if (scriptApiData.startsWith(AbstractElement.NS_BROWSER)) {
      inst = new IxrorioBrowser();
      populateEventFromData(inst, scriptApiData);
    }
    else if (scriptApiData.startsWith(AbstractElement.NS_SPAN)) {
      inst = new Span();
      populateEventFromData(inst, scriptApiData);
    }
    else if (scriptApiData.startsWith(AbstractElement.NS_ELEMENT)) {
      inst = new ScriptElement();
      populateEventFromData(inst, scriptApiData);
    }
    // Browser and form-submit calls, and calls of kinds not listed above, are not queued as replay
    // steps. Parsing the browser call is still what sets baseURL through "browserurl".
    if(null != inst && !scriptApiData.startsWith(AbstractElement.NS_BROWSER) && !scriptApiData.startsWith(AbstractElement.NS_FORM_SUBMIT))
    Utils.addClick(inst);
  }

  /**
   * The call text must begin with the simple name and "(". If the text is shorter than that,
   * substring throws, and the exception ends readFile's loop.
   */
  private void populateEventFromData(AbstractElement inst, String scriptApiData) {
    Utils.scriptLog.debugLog(className, "populateEventFromData", "", "", "Method Called.");
    String simpleName = inst.getSimpleName() + "(";
    String eventData = scriptApiData.substring(simpleName.length());
    // strips the leading "Name(" and the trailing ");"
    parseEventData(inst, eventData.substring(0, eventData.length() - 2));
  }

  /**
   * The attributes block is removed first, because its inner commas would otherwise split it. The
   * rest is split on commas, and each piece is applied as either a step name or a tag=value pair.
   */
  private void parseEventData(AbstractElement inst, String eventData) {
    Utils.scriptLog.debugLog(className, "parseEventData", "", "", "Method Called.");
    String[] parts = null;
    // check whether attributes field exist or not
    Map attributes = new HashMap();
    int attIndex = eventData.indexOf("attributes=[");
    if (attIndex != -1) {
      String subStr1 = eventData.substring(0, attIndex);

      String subStr2 = eventData.substring(attIndex);

      // The script writes attributes=["a=b","c=d"], (see Utils.getMapString). attEndIndex is the
      // absolute index of the first "]," after the attributes block, because subStr2 starts
      // exactly where subStr1 ends.
      int attEndIndex = (subStr1.length() + subStr2.indexOf("],"));
      String attributeData = eventData.substring(attIndex, attEndIndex).replace("\"", "");
      String attributesPrefix = "attributes=[";
      // Example: for attributes=["a=b","c=d"], only a=b,c=d reaches getDocAttributeMap, and
      // skipping two characters past the match drops the "]," so the rest of the call follows
      // subStr1's comma.
      attributes = getDocAttributeMap(attributeData.substring(attributesPrefix.length()));
      subStr2 = eventData.substring((attEndIndex + 2), eventData.length());
      eventData = subStr1 + subStr2;
    }
    Utils.scriptLog.debugLog(className, "parseEventData", "", "", "eventData=" + eventData);
    parts = eventData.split(",");
    String val = null;
    for (int i = 0; i < parts.length; i++) {
      parts[i] = fixpart(parts[i]);
      val = parts[i];
      String[] parts1 = val.split("=", 2);
      // The whole trimmed piece, quotes included, becomes the step name.
      if (parts1.length == 1) {
        // When event data cannot split, it means it's just step name.
        inst.setStepName(parts1[0]);
      }
      // Remove extra quotes from parts.
      if (parts1.length >= 2) {
        // Dropping the first character of the key and the last character of the value removes the
        // surrounding quotes: "id=x" gives tag id and value x.
        parts1[0] = fixpart(parts1[0].substring(1));
        parts1[1] = fixpart(parts1[1].substring(0, (parts1[1].length() - 1)));
        Utils.scriptLog.debugLog(className, "parseEventData", "", "", "parts[0]=" + parts1[0] + ", parts[1]=" + parts1[1]);
        inst = setValueToElement(inst, parts1[0], parts1[1]);
        if (attIndex != -1) {
          // The same parsed map is attached again for each pair; attaching it repeatedly changes
          // nothing.
          inst.setAttributes(attributes);
        }
      }
    }
    // Attribute entries are applied after the named parts, so for tags that overwrite, such as id,
    // xpath or tagName, the attribute value wins. name and value keep whatever arrived first,
    // because those setters only fill a null field.
    Iterator it = attributes.keySet().iterator();
    while (it.hasNext()) {
      Object key = it.next();
      Object val1 = attributes.get(key);
      Utils.scriptLog.debugLog(className, "parseEventData", "", "", "key=" + key + ", val=" + val1);
      inst = setValueToElement(inst, key.toString(), val1.toString());
    }
    Utils.scriptLog.debugLog(className, "parseEventData", "", "", "Values set to Script Element." + inst);
  }

  /**
   * Tags are compared without regard to case, the literal string null becomes null, unknown tags
   * are ignored, and the same instance is returned.
   */
  private AbstractElement setValueToElement(AbstractElement inst, String tag, String value) {
    if ("null".equalsIgnoreCase(value)) {
      value = null;
    }
    // This is a separate if, not part of the chain below, and it only fills an empty name. The alt
    // and content branches overwrite the name unconditionally.
    if ("name".equalsIgnoreCase(tag) && inst.getName() == null) {
      inst.setName(value);
    }
    if ("alt".equalsIgnoreCase(tag)) {
      inst.setName(value);
    }
    else if ("xpath".equalsIgnoreCase(tag)) {
      inst.setXpath(value);
    }
    else if ("value".equalsIgnoreCase(tag)) {
      if (inst.getValue() == null) {
        inst.setValue(value);
      }
    }
    else if ("tagName".equalsIgnoreCase(tag)) {
      inst.setTagName(value);
    }
    else if ("userAction".equalsIgnoreCase(tag) || "action".equalsIgnoreCase(tag)) {
      // On a browser call the action is kept as the browser's own action, not as a user action.
      if(inst instanceof IxrorioBrowser) {
        ((IxrorioBrowser) inst).setAction(value);
      }else {
        inst.setUserAction(value);
      }
    }
    else if ("id".equalsIgnoreCase(tag)) {
      inst.setId(value);
    }
    else if ("eventType".equalsIgnoreCase(tag)) {
      inst.setEventType(value);
    }
    else if ("description".equalsIgnoreCase(tag)) {
      inst.setDescription(value);
    }
    else if ("stepname".equalsIgnoreCase(tag)) {
      inst.setStepName(value);
    }
    else if ("title".equalsIgnoreCase(tag)) {
      if (inst instanceof IxrorioBrowser) {
        ((IxrorioBrowser) inst).setTitle(value);
      }
    }
    else if ("browserurl".equalsIgnoreCase(tag)) {
      if (inst instanceof IxrorioBrowser) {
        // If several browser calls are parsed, the last one sets the URL that replay opens.
        baseURL = value;
      }
      ((IxrorioBrowser) inst).setUrl(value);
    }
    else if ("url".equalsIgnoreCase(tag)) {
      // "url" fills the element's href; only "browserurl" affects baseURL.
      inst.setHref(value);
    }
    else if ("Snapshots".equalsIgnoreCase(tag)) {
      inst.setImageFile(value);
    }
    else if ("ordinal".equalsIgnoreCase(tag)) {
      // A non-numeric ordinal throws here. That aborts readFile's loop, so all later calls in the
      // script are left unparsed. A literal null leaves the ordinal unset.
      inst.setOrdinal(value == null ? 0 : Integer.parseInt(value));
    }
    else if ("content".equalsIgnoreCase(tag)) {

      inst.setName(value);
      inst.setContent(value);
    }
    return inst;
  }

  /**
   * Splits on commas and then on the first "=", so values may contain "=". Items without "=" are
   * dropped and a repeated key keeps its last value: a=b,c=d=e gives a→b and c→d=e. Keys are not
   * trimmed.
   */
  private Map<String, String> getDocAttributeMap(String attQuery) {
    Utils.scriptLog.debugLog(className, "getDocAttributeMap", "", "", "Method Called.");
    Map<String, String> attributeMap = new HashMap<String, String>();
    List<String> valueParts = new ArrayList<String>();
    int fromIndex = 0, secondPartIndex = 0, endQuoteIndex = 0;
    Matcher matcher = null;
    Pattern pattern = Pattern.compile("[\"]");
    Iterator iterator = null;
    matcher = pattern.matcher(attQuery);

    String[] items = attQuery.split(",");
    String item = null;
    for (int i = 0; i < items.length; i++) {
      item = items[i];
      if (item.indexOf("=") != -1) {
        String[] splitLine = item.split("=", 2);
        attributeMap.put((splitLine[0]), (splitLine[1]));
      }
    }
    return attributeMap;
  }

  /**
   * Only non-empty strings are trimmed; null and "" are returned as given.
   */
  private String fixpart(String part) {
    if (part != null && part.length() > 0) {
      part = part.trim();
    }
    return part;
  }

  /**
   * Waits before and after navigating. Any exception is dropped without logging, so replay goes on
   * with whatever page is shown.
   */
  private void navigateBrowserToURL(String url) {
    Utils.scriptLog.debugLog(className, "navigateBrowserToURL", "", "", "Constructor called.");
    try {
      browser.waitReady();
      browser.navigate(url);
      browser.waitReady();
    }
    catch (Exception e) {
    }
  }

  /**
   * Only elements with the recorded tag name are searched, and a null tag name gives null. A sole
   * candidate is returned unchecked. Otherwise each candidate must pass Utils.compareAttributes
   * and the tag-specific content check. An ordinal of 1 or less takes the first match; for ordinal
   * 3, the first two matches raise elemCount to 2 and then 3, and the third match is returned.
   */
  private HTMLElement findElement(HTMLDocument document, AbstractElement inst) {
    Utils.scriptLog.debugLog(className, "findElement", "", "", "Method called for element=" + inst);
    HTMLElement matchedElement = null;
    int elemCount = 1;
    Node clickElem = null;
    // Search the DOM for elements with the recorded tag name
    if (null != inst.getTagName()) {
      Utils.scriptLog.debugLog(className, "findElement", "", "", "Searching dom for tag name=" + inst.getTagName());
      NodeList nodeList = null;
      nodeList = document.getElementsByTagName(inst.getTagName());
      // If nothing is found, the code waits for the page once and searches one more time.
      if (nodeList.getLength() == 0) {
        browser.waitReady();
        nodeList = document.getElementsByTagName(inst.getTagName());
      }
      if (nodeList.getLength() == 1) {
        return (HTMLElement) nodeList.item(0);
      }
      else {
        Map attributes = inst.getAttributes();
        boolean flag = false;
        Utils.scriptLog.debugLog(className, "findElement", "", "", "Searching element with attributes=" + attributes + " and tag name=" + inst.getTagName());
        Node cn;
        for (int i = 0; i < nodeList.getLength(); i++) {
          cn = nodeList.item(i);
          Map map = Utils.getAllAttributes((Element) cn);
          boolean contentMatched = false;
          Utils.scriptLog.debugLog(className, "findElement", "", "", "Searching element with attributes=" + attributes + " and tag name=" + inst.getTagName());
          // For anchors and inline text tags the element's trimmed text must equal the recorded
          // content exactly.
          if (inst.getTagName().equalsIgnoreCase("a") || inst.getTagName().equalsIgnoreCase("em") || inst.getTagName().equalsIgnoreCase("strong") || inst.getTagName().equalsIgnoreCase("span")) {
            Utils.scriptLog.debugLog(className, "findElement", "", "", "compare Content value for anchor tag=" + inst.getTagName());
              String content = inst.getContent();
              if (content.equals(((HTMLElement) cn).getText().trim())) {
                Utils.scriptLog.debugLog(className, "findElement", "", "", "Anchor tag found=" + inst.getTagName() + "link matched..for map=" + map);
                contentMatched = true;
                matchedElement = (HTMLElement) cn;
              }
          }// for image elements compare alt (or name when alt is empty), rest logic is as usual
          else if (inst.getTagName().toLowerCase().equalsIgnoreCase("img") || (inst.getTagName().toLowerCase().equalsIgnoreCase("input") && inst.getType().equalsIgnoreCase("image"))) {
            // The image check runs only when the recorded attributes hold both alt and name;
            // otherwise the candidate passes this step. Each side falls back to name when its alt
            // is empty, and the comparison ignores case.
            if (attributes.containsKey("alt") && attributes.containsKey("name")) {
              String name = (String) attributes.get("alt");
              name = (name.equals("")) ? (String) attributes.get("name") : name;
              String altName = ((Element) cn).getAttribute("alt");
              altName = (altName.equals("")) ? ((Element) cn).getAttribute("name") : altName;
              if (name.equalsIgnoreCase(altName)) {
                Utils.scriptLog.debugLog(className, "findElement", "", "", "compare Content value for img tag=" + inst.getTagName() + "link matched..for map="+map);
                contentMatched = true;
                matchedElement = (HTMLElement) cn;
              }
            }else {
              contentMatched = true;
            }

          }else{
            contentMatched = true;
          }
          Utils.scriptLog.debugLog(className, "findElement", "", "", "contentMatched=" + contentMatched);
          if (Utils.compareAttributes(attributes, map) && contentMatched)
          {
            Utils.scriptLog.debugLog(className, "findElement", "", "", "Attributes matched.");
            if (inst.getIntOrdinal() <= 1 || inst.getIntOrdinal() == elemCount) {
              Utils.scriptLog.debugLog(className, "findElement", "", "", "Attributes matched with Ordinal=" + inst.getIntOrdinal());
              return (HTMLElement) cn;
            }
            else {
              elemCount++;
            }
          }
        }
      }
    }

    // clickElem is never assigned, so a search with no match returns null.
    return (HTMLElement) clickElem;
  }

  /**
   * Errors from waiting or closing are logged, not rethrown.
   */
  public void stopReplay(){
    try{
      browser.waitReady();
      browser.close();
    }catch(Exception e){
      Utils.scriptLog.stackTraceLog(className, "stopReplay", "", "", "Exception in stopping Script Replay.", e);
    }
  }

  /**
   * Returns true once parsing, replay and close have run. Because readFile catches its own errors,
   * only exceptions from replay make it return false, after an attempt to close the browser.
   */
  public boolean initReplay() {
    Utils.clicks = new ArrayList();
    try{
      readFile();
      startReplay();
      stopReplay();
      return true;
    }catch(Exception e){
      Utils.scriptLog.stackTraceLog(className, "readFile", "", "", "Exception in Script Replay.", e);
      stopReplay();
      return false;
    }
  }

  public static void main(String args[]) {
  }
}
