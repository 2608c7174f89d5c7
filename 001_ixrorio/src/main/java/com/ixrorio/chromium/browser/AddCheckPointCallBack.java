/*
 * Receives checkpoints from page JavaScript through a JxBrowser-accessible object and records them
 * as script steps. saveCheckPoint turns the JavaScript collection into a Java list with toList,
 * then reads each entry's properties with empty-string defaults. For each entry it builds a
 * CheckPointElement, stamps it with the browser's current URL as step-name source and href, and
 * hands it to Utils.addClick. isCheckPointPopUpEnabled only writes a static flag in ChromeUtils.
 */
package com.ixrorio.chromium.browser;

import com.ixrorio.browser.Utils;
import com.ixrorio.chromium.util.ChromeUtils;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.js.JsAccessible;
import com.teamdev.jxbrowser.js.JsObject;

import java.util.ArrayList;
import java.util.List;

public class AddCheckPointCallBack  {
    
    /**
     * Used as the class label in log calls.
     */
    private String className = "AddCheckPointCallBack";
    Browser browser=null;
    /**
     * Names of the JavaScript iterator protocol members that toList calls and reads.
     */
    private static final String VALUES = "values";
    private static final String NEXT = "next";
    private static final String DONE = "done";
    private static final String VALUE = "value";
    public AddCheckPointCallBack(Browser browser) {
       this.browser=browser;
    }

    @JsAccessible
    public void isCheckPointPopUpEnabled(boolean is) {
        // The flag is static, so the last call from any page sets it.
        ChromeUtils.isCheckPointPopUpEnabled = is;    
    }
    
    @JsAccessible
    public void saveCheckPoint(JsObject checkPoint) {
        String methodName = "saveCheckPoint";
        Utils.scriptLog.debugLog(className, methodName, "", "", "Method Called.");
        try {
            // Conversion and all entries run inside one try, so an exception from any entry stops
            // the loop. Earlier entries are already added, later ones are dropped, and the error
            // is only logged.
            List<JsObject> toList = toList(checkPoint);
            toList.forEach(jsCheckPoint -> {
                CheckPointElement element = new CheckPointElement();
                String checkPointName = "";
                String valueType = "";
                String value = "";
                JsObject jsCheckPointData = null;
                // Each property is read only when present; absent properties keep the empty-string
                // defaults, so a bare entry still yields a checkpoint with empty fields.
                if (jsCheckPoint.property("checkPointName").isPresent()) 
                    checkPointName = jsCheckPoint.property("checkPointName").get().toString(); 
                
                if(jsCheckPoint.property("valueType").isPresent())
                    valueType =jsCheckPoint.property("valueType").get().toString();
                
                if(jsCheckPoint.property("checkPointData").isPresent())
                    jsCheckPointData = (JsObject) jsCheckPoint.property("checkPointData").get();
                
                if(jsCheckPointData != null) {
                    if(jsCheckPointData.property("value").isPresent())
                        value = jsCheckPointData.property("value").get().toString();
                }
                String resultProperty = "";
                String resultCSSPath = "";
                // valueType selects where extra data comes from. "js String" replaces the
                // checkPointData value with jsCheckPointString when present, and "dom element"
                // fills the second property and CSS path from domElementCheckPointData. Other
                // types keep only the checkPointData value.
                if (valueType.equals("js String")) {
                    if (jsCheckPoint.property("jsCheckPointString").isPresent()) {
                        value = jsCheckPoint.property("jsCheckPointString").get().toString();
                    }

                } else if (valueType.equals("dom element")) {
                    JsObject domElementCheckPointData = null;
                    if (jsCheckPoint.property("domElementCheckPointData").isPresent()) {
                        domElementCheckPointData = (JsObject) jsCheckPoint.property("domElementCheckPointData").get();
                    }
                    if (domElementCheckPointData != null) {

                        if (domElementCheckPointData.property("property").isPresent()) {
                            resultProperty = domElementCheckPointData.property("property").get().toString();
                        }

                        if (domElementCheckPointData.property("cssPath").isPresent()) {
                            resultCSSPath = domElementCheckPointData.property("cssPath").get().toString();
                        }
                    }

                }
                
                    String operator = "";
                    String propertyName = "";
                    String cssPath = "";
                    
                    if(jsCheckPoint.property("operator").isPresent())
                        operator = jsCheckPoint.property("operator").get().toString();
                    
                    // propertyName and cssPath come from checkPointData for every value type,
                    // independent of the branch above.
                    if(jsCheckPointData != null) {
                        if(jsCheckPointData.property("property").isPresent())
                            propertyName = jsCheckPointData.property("property").get().toString();
                            
                        if(jsCheckPointData.property("cssPath").isPresent())
                            cssPath = jsCheckPointData.property("cssPath").get().toString();
                    }
                    
                
                // Argument order matters: resultProperty and resultCSSPath land in the element's
                // second property and CSS path, which only the "dom element" output prints.
                element.checkPointData(checkPointName, value, valueType, propertyName, cssPath, operator, resultProperty,
                        resultCSSPath);
                
                // browser.url() is read at save time, so the step takes the page URL that is
                // current when the callback runs.
                element.setStepName(Utils.addStepName(browser.url()));
                element.setHref(browser.url());
                Utils.addClick(browser, element);
            });
        } catch (Exception e) {
            Utils.scriptLog.stackTraceLog(className, methodName, "", "", "Exception: ", e);
        }
    }
    
    private static List<JsObject> toList(JsObject listJsObj) throws Exception
    {
        List<JsObject> checkPointList = new ArrayList<>();
        try
        {
            // Calls the object's values() method and walks the returned iterator with next() until
            // done is true, as for a JavaScript Array or Set.
            JsObject listValues = (JsObject) listJsObj.call(VALUES);
            JsObject listNext = (JsObject) listValues.call(NEXT);
            // A result without a done property counts as done and ends the walk; a result without
            // a value adds null to the list.
            while (!(Boolean) listNext.property(DONE).orElse(true))
            {
                checkPointList.add((JsObject) listNext.property(VALUE).orElse(null));
                listNext = (JsObject) listValues.call(NEXT);
            }
        } catch (Exception e)
        {
            // Any failure, such as the object lacking values(), is rethrown as one Exception with
            // the cause attached.
            throw new Exception("Parsing JsObject to List failed", e);
        }
        return checkPointList;
    };
}
