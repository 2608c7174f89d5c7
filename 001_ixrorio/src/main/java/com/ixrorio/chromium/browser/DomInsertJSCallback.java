/*
 * Records a mouse hover step when page script reports an added DOM node through onDomAdd. The step
 * is built from the element that ChromeMouseHoverListener last stored as hovered, and it is passed
 * to Utils.addClick together with the current page URL. That stored element is a shared static
 * that is cleared after one use, so each hover is recorded at most once, by the first insertion
 * after it. Locator strings already stored by the listener take priority over ones computed here
 * from the element.
 */
package com.ixrorio.chromium.browser;

import com.ixrorio.browser.Utils;
import com.ixrorio.chromium.util.CSSPathUtil;
import com.ixrorio.script.elements.MouseHoverElement;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.js.JsAccessible;
import com.teamdev.jxbrowser.js.JsObject;

/**
* JS callback that records a pending mouse hover step when a DOM node is added.
*/
public class DomInsertJSCallback{
private Browser browser;
public DomInsertJSCallback(Browser browser){
	this.browser=browser;
}

	/**
	 * The annotation lets page JavaScript call this method once the instance is reachable from JS;
	 * the event object is used only to log its property names.
	 */
	@JsAccessible
	public void onDomAdd(JsObject jsObject) {
		if (ChromeMouseHoverListener.onMouseHoverElement != null) {
			Utils.scriptLog.debugLog("DomInsertJSCallback", "onDomAdd", "", "", "evt proprty names = "+jsObject.propertyNames());
			addHover(ChromeMouseHoverListener.onMouseHoverElement);
			// Clearing the shared element keeps later insertions from recording the same hover
			// again until the listener stores a new one.
			ChromeMouseHoverListener.onMouseHoverElement = null;
		} else {
			Utils.scriptLog.debugLog("DomInsertJSCallback", "onDomAdd", "", "", "mouse hover action not found for evt property names = "+jsObject.propertyNames());
		}
	}
	
	/**
	 * Records a mouse hover step for the element. The css path and xpath
	 * from the mouse hover listener are used when they are set.
	 * @param element
	 */
	private void addHover(Element element) {
		Utils.scriptLog.debugLog("DomInsertJSCallback", "addHover", "", "", "Method Called. Tag Name = "+ element.nodeName() );
		MouseHoverElement mouseHoverElement = new MouseHoverElement();
		mouseHoverElement.setStepName(Utils.addStepName(browser.url()));
		mouseHoverElement.setHref(browser.url());
		mouseHoverElement.setTagName(element.nodeName());
		mouseHoverElement.setClassAttribute(element.attributeValue("class"));
		mouseHoverElement.setId(element.attributeValue("id"));
		mouseHoverElement.setContent(element.textContent());
		// An empty string means the listener supplied no path, so one is computed from the
		// element. The shared strings must not be null because equals is called on them.
		if (!ChromeMouseHoverListener.csspath.equals("")) {
			mouseHoverElement.setCssPath(ChromeMouseHoverListener.csspath);
		} else {
			mouseHoverElement.setCssPath(new CSSPathUtil().cssPath(element, false));
		}
		if (!ChromeMouseHoverListener.xpath.equals("")) {
			mouseHoverElement.setXpath(ChromeMouseHoverListener.xpath);
		} else {
			mouseHoverElement.setXpath(Utils.getXPath(element));
		}
		// When no iframe xpath is stored, the step's iframe xpath is left as it is rather than set
		// to an empty value.
		if (!ChromeMouseHoverListener.iFrameXpath.equals("")) {
			mouseHoverElement.setIframeXpath(ChromeMouseHoverListener.iFrameXpath);
			}
		mouseHoverElement.setAttributes(element.attributes());
		mouseHoverElement.setPageTimeStamp(System.currentTimeMillis());
		Utils.addClick(browser, mouseHoverElement);
	}
	
}
