/*
 * Records the element under each mouse press in a page loaded in a JxBrowser `Browser`, turning it
 * into a script element object. `addAllHTMLElementsListeners` registers this observer on a
 * document's root element, and `on` then runs once per mouse-down event. `on` fills the shared
 * static locator fields (CSS path, XPath, id, class, name, attributes) and the iframe path, then
 * chooses a builder method by tag name. Each builder copies those fields into a new
 * `AbstractElement` subtype. A right-click result goes straight to `Utils.addClick`; other results
 * are usually left in `mouseDownElement` rather than added.
 */
package com.ixrorio.chromium.browser;

import com.ixrorio.browser.Utils;
import com.ixrorio.chromium.util.CSSPathUtil;
import com.ixrorio.chromium.util.ChromeUtils;
import com.ixrorio.script.elements.AbstractElement;
import com.ixrorio.script.elements.Button;
import com.ixrorio.script.elements.CheckBox;
import com.ixrorio.script.elements.ImageLink;
import com.ixrorio.script.elements.ImageMap;
import com.ixrorio.script.elements.Link;
import com.ixrorio.script.elements.Radio;
import com.ixrorio.script.elements.ScriptElement;
import com.ixrorio.script.elements.Span;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.dom.Node;
import com.teamdev.jxbrowser.dom.event.Event;
import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.dom.event.MouseEvent;
import com.teamdev.jxbrowser.event.Observer;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

public class ChromeIxrorioMouseDownListener implements Observer<Event> {

	private final String className = "ChromeIxrorioMouseDownListener";

	public static final String ON_CLICK = "click";
	public static final String RIGHT_CLICK = "right-click";
	/**
	 * Holds the element built for the most recent non-right-click press that was not added at
	 * once. Each such press replaces it, and this class never clears it.
	 */
	public static AbstractElement mouseDownElement;
	/**
	 * Set by `on` before dispatch and copied by every builder, so builders must run after it is
	 * assigned. Reset to "" only when the handler reaches its end without an exception.
	 */
	private String iframeXpathId = "";
	/**
	 * These locator fields are static, so every listener instance shares them and each handled
	 * press overwrites them. The builders read `cssPath` and `xpath` from here rather than
	 * computing them again.
	 */
	public static String cssPath = "";
	public static String xpath = "";
 public static String id = "";
 /**
  * Raw map filled from `domEle.attributes()` on each press. If an earlier call in the same try
  * block throws, this keeps the previous event's value because the catch is empty.
  */
 public static Map eleAttributes ;
 public static String eleClass = "";
 public static String name = "";
	private Browser browser;
	/**
	 * Cleared at the start of each event and set only while walking the target's ancestors, never
	 * by the target itself.
	 */
	private boolean isSvgTagFound = false;
	private ExecutorService browserExecutor;
	/**
	 * Updated only when the event is a `MouseEvent`; for any other event type it keeps the value
	 * from the previous event.
	 */
	private boolean isRightClickAction = false;

	public ChromeIxrorioMouseDownListener(Browser browser, ExecutorService browserExecutor) {
		this.browser = browser;
		this.browserExecutor = browserExecutor;
	}

	/**
	 * Uses capture mode (the `true` argument), so presses anywhere in the document reach `on`
	 * before handlers on the target run. If the document has no root element, nothing is
	 * registered.
	 */
	public void addAllHTMLElementsListeners(Document document) {
		String methodName = "addAllHTMLElementsListeners";
		Utils.scriptLog.debugLog(className, methodName, "", "", "Method Called.");
		Element docEle = null;
		if (document.documentElement().isPresent()) {
			docEle = document.documentElement().get();
		}
		if (docEle != null) {
			docEle.addEventListener(EventType.MOUSE_DOWN, this, true);
		}
    Utils.scriptLog.debugLog(className, methodName, "", "", "Method Completed.");
	}

	/**
	 * Any exception thrown while handling an event is logged and swallowed, so one bad event never
	 * stops later events from being observed.
	 */
	@Override
	public void on(Event event) {

		String methodName = "handleEvent";
		try {

			Utils.scriptLog.debugLog(className, methodName, "", "", "Method Called.");
			// `get()` throws if the event has no target, and the cast assumes the target is an
			// `Element`. Either failure lands in the outer catch.
			Element domEle = (Element) event.target().filter(Objects::nonNull).get();
			isSvgTagFound = false;

			// Elements injected by the recorder itself are ignored
			String elementID = domEle.attributeValue("id");
			// Returning here happens before any static field is touched, so they still describe
			// the previous press.
			if (elementID != null && elementID.startsWith("cavisson_element_"))	{
      	return;		
      }

			// If the checkpoint is active, never capture an element for the script
			if (ChromeUtils.isCheckPointPopUpEnabled) {
				return;
			}  

			try {
        if (event instanceof MouseEvent) {
          MouseEvent evnt = (MouseEvent) event;
					  Utils.scriptLog.debugLog(className, methodName, "", "", "evt name = " + evnt.button().name());
          // Compares button enum names; left, middle and any other button all count as a non-right
          // click.
          if (evnt.button().name().equals(MouseEvent.Button.RIGHT.name())) {
						isRightClickAction = true;
						Utils.scriptLog.debugLog(className, "on", "", "", "Right Click action is captured.");
          } else
            isRightClickAction = false;
        }
			} catch (Exception ex) {
				isRightClickAction = false;
				Utils.scriptLog.stackTraceLog(className, "on", "", "", "Exception : ", ex);
			}

			// Walk up to BODY to find out whether the element sits inside an svg or canvas
			Element parentEle = null;
			try {
				// The walk starts at the parent, so an `svg` or `canvas` target does not set the
				// flag by itself. If no `BODY` ancestor is ever reached, the exception from
				// `get()` or the cast ends the loop, and the flag keeps whatever was found before
				// that.
				parentEle = (Element) domEle.parent().filter(Objects::nonNull).get();
				while (!parentEle.nodeName().equals("BODY")) {
					if (parentEle.nodeName().equalsIgnoreCase("svg") || parentEle.nodeName().equalsIgnoreCase("canvas")) {
						isSvgTagFound = true;
					}

					if (parentEle.parent() != null) {
						parentEle = (Element) parentEle.parent().filter(Objects::nonNull).get();
					} else {
						Utils.scriptLog.debugLog(className, "getParent loop", "", "", "Exiting as parent is null in getting parent node.");
						break;
					}
				}
			} catch (Exception ex) {
				Utils.scriptLog.stackTraceLog(className, "run", "", "", "Exception in getting DOMElement Parent - ", ex);
			}

			// Only elements inside a frame that is not the main one get an iframe path. Elements
			// in the main frame get an empty one, even when an earlier event failed before the
			// reset at the end of the handler.
			iframeXpathId = domEle.document().frame().isMain() ? "" : Utils.getIframeXpath(browser, domEle);

			Utils.scriptLog.debugLog(className, methodName, "", "", "generateCssPath Method Called.");
			// `generateCssPath` is tried first; `CSSPathUtil` is used only when it returns an
			// empty string.
			cssPath = Utils.generateCssPath(domEle.document().frame(), domEle);

			if (cssPath.equals("")) {
				cssPath = new CSSPathUtil().cssPath(domEle, false);
			}

			try {
				// If any call in this block fails, the fields after it keep the previous event's
				// values, since the catch does nothing.
				xpath = Utils.getXPath(domEle);
        id = domEle.attributeValue("id");
        eleClass = domEle.attributeValue("class");
       	name = domEle.attributeValue("name");
        eleAttributes = domEle.attributes();
			} catch (Exception ex) {
			}

			Utils.scriptLog.debugLog(className, "dumpEvent", "", "", "Method Called." + " Event Type: " + event.type() + "\r\n Tag Name = " + domEle.nodeName());

			// Tag names are matched case-insensitively. `select` and `option` are only logged, so
			// `mouseDownElement` stays as it was for those presses.
			if (domEle.nodeName().equalsIgnoreCase("a")) {
				addLinkElement(event, domEle);
			} else if (domEle.nodeName().equalsIgnoreCase("img")) {
				addImgLinkElement(event, domEle);
			} else if (domEle.nodeName().equalsIgnoreCase("input")) {

				String altAttribValue = domEle.attributeValue("alt");
				String typeOfElement = domEle.attributeValue("type");

				// Input types button, submit and reset become a `Button`, and type image becomes
				// an `ImageLink`. Every other type builds nothing.
				if (typeOfElement.equalsIgnoreCase("button") || typeOfElement.equalsIgnoreCase("submit") || typeOfElement.equalsIgnoreCase("reset")) {
					addBtnElement(event, domEle);
				} else if (typeOfElement.equalsIgnoreCase("image")) {
					addImgLinkElement(event, domEle);
				} else if (typeOfElement.equalsIgnoreCase("checkbox")) {
					// checkbox, radio and text inputs are not recorded on mouse down
				} else if (typeOfElement.equalsIgnoreCase("radio")) {
				} else if (typeOfElement.equalsIgnoreCase("text")) {
				}
			} else if (domEle.nodeName().equalsIgnoreCase("area")) {
          Utils.scriptLog.debugLog(className, "dumpEvent", "", "", "Tag Name = " + domEle.nodeName());
				addImgMapElement(event, domEle);
			} else if (domEle.nodeName().equalsIgnoreCase("select") || domEle.nodeName().equalsIgnoreCase("option")) {
				Utils
						.scriptLog.debugLog(className, "dumpEvent", "", "", "Event Type: " + event.type() + "\r\n Tag Name = " + domEle.nodeName());
			} else if (domEle.nodeName().equalsIgnoreCase("span")) {
				addSpanElement(event, domEle);
			} else if (domEle.nodeName().equalsIgnoreCase("button")) {
				addBtnElement(event, domEle);
			} else {
				Utils.scriptLog.debugLog(className, "dumpEvent", "", "", "Unhandled Tag-Child Node == " + domEle.nodeName());
				// For an unlisted tag, being under `svg` or `canvas` decides how it is recorded.
				// For example, a `path` inside an `svg` is added at once, while a plain `div` is
				// only stored in `mouseDownElement`.
				if (isSvgTagFound)
					addAbstractElement(event, domEle);
				else
					addAbstractElement(event, domEle, false);
			}
      
			iframeXpathId = "";

		} catch (Exception ex) {
			Utils.scriptLog.stackTraceLog(className, "run", "", "", "Exception in getting DOMElement Parent - ", ex);
		}

	}

	/**
	 * Overload whose default is to add the element at once.
	 */
	private void addAbstractElement(Event event, Element domEle) {

		addAbstractElement(event, domEle, true);
	}

	/**
	 * Builds a generic `ScriptElement`. This is the only builder that also stores click
	 * coordinates and a screenshot.
	 */
	private void addAbstractElement(Event event, Element domEle, boolean addImmediately) {

		String methodName = "addAbstractElement";
		Utils.scriptLog.debugLog(className, methodName, "", "", "Method Called.");

		String nameAttribValue = domEle.attributeValue("name");
		ScriptElement clkElement = new ScriptElement();
		clkElement.setEventType(event.type().value());
		clkElement.setUserAction(ON_CLICK);
		clkElement.setName(nameAttribValue);
		clkElement.setXpath(xpath);
		clkElement.setCssPath(cssPath);
		clkElement.setClickCoOrdinates(getClickCoOrdinates(event));

		List<Node> children = domEle.children();
		// Each child's `nodeValue` overwrites the previous one, so the value ends as the last
		// child's. With no children, `setValue` is never called.
		for (int i = 0; i < children.size(); i++)
			clkElement.setValue(children.get(i).nodeValue());

		clkElement.setId(domEle.attributeValue("id"));
		clkElement.setClassAttribute(domEle.attributeValue("class"));
		clkElement.setStepName(Utils.addStepName(browser.url(), domEle, ON_CLICK));
		clkElement.setOrdinal(Utils.getOrdinalValue(domEle, browser));
		clkElement.setTagName(domEle.nodeName());
		clkElement.setIframeXpath(iframeXpathId);
		clkElement.setHref(browser.url());
		clkElement.setPageTimeStamp(System.currentTimeMillis());
		clkElement.setImageFile(Utils.getScreenShot(browser, null));

		// Right-click takes priority over `addImmediately`. Such a press is always added at once
		// with the `RIGHT_CLICK` action.
		if (isRightClickAction) {
			clkElement.setUserAction(RIGHT_CLICK);
			Utils.addClick(browser, clkElement);
		} else if (addImmediately) {
			Utils.addClick(browser, clkElement);
		} else {
			mouseDownElement = clkElement;
		}
}

	private String getClickCoOrdinates(Event event) {

		// Casts without checking, so this works only for mouse events. Client location (120, 45)
		// yields "[[120, 45]]".
		MouseEvent mouseEvt = (MouseEvent) event;
		return "[[" + mouseEvt.clientLocation().x() + ", " + mouseEvt.clientLocation().y() + "]]";
	}

	/**
	 * Function to add Link to the clicks
	 * 
	 * @param event
	 * @param domEle
	 */
	private void addLinkElement(Event event, Element domEle) {
		String methodName = "addLinkElement";
		Utils.scriptLog.debugLog(className, methodName, "", "", "Method Called.");

		// Content is the link's full text content. `href` receives the current page URL, not the
		// anchor's own `href` attribute.
		Link link = new Link();
		link.setStepName(Utils.addStepName(browser.url(), domEle, ON_CLICK));
		link.setTagName(domEle.nodeName());
		link.setClassAttribute(domEle.attributeValue("class"));
		link.setId(domEle.attributeValue("id"));
		link.setContent(domEle.textContent());
		link.setEventType(event.type().value());
		link.setUserAction(ON_CLICK);
		link.setCssPath(cssPath);
		link.setXpath(xpath);
		link.setOrdinal(Utils.getOrdinalValue(domEle, browser));
		link.setAttributes(domEle.attributes());
		link.setIframeXpath(iframeXpathId);
		link.setHref(browser.url());
		link.setPageTimeStamp(System.currentTimeMillis());

		if (isRightClickAction) {
			link.setUserAction(RIGHT_CLICK);
			Utils.addClick(browser, link);
		} else
			mouseDownElement = link;
	}

	/**
	 * Function to add Image Link to the clicks
	 * 
	 * @param event
	 * @param domEle
	 */
	private void addImgLinkElement(Event event, Element domEle) {

		String methodName = "addImgLinkElement";
		Utils.scriptLog.debugLog(className, methodName, "", "", "Method Called.");

		String altAttribValue = domEle.attributeValue("alt");
		// Falls back to the name attribute only when alt is exactly the empty string.
		if (altAttribValue.equals(""))
			altAttribValue = domEle.attributeValue("name");
		String typeOfElement = domEle.attributeValue("type");

		ImageLink imgElement = new ImageLink();
		imgElement.setEventType(event.type().value());
		imgElement.setUserAction(ON_CLICK);
		imgElement.setName(altAttribValue);
		imgElement.setContent(domEle.textContent());
		imgElement.setId(domEle.attributeValue("id"));
		imgElement.setClassAttribute(domEle.attributeValue("class"));
		imgElement.setCssPath(cssPath);
		// Only `input type=image` gets a type, upper-cased to "IMAGE"; `img` tags leave it unset.
		if (typeOfElement.equalsIgnoreCase("image"))
			imgElement.setType(typeOfElement.toUpperCase());
		imgElement.setOrdinal(Utils.getOrdinalValue(domEle, browser));
		imgElement.setTagName(domEle.nodeName());
		imgElement.setXpath(xpath);
		imgElement.setStepName(Utils.addStepName(browser.url(), domEle, ON_CLICK));
		imgElement.setAttributes(domEle.attributes());
		imgElement.setIframeXpath(iframeXpathId);
		imgElement.setHref(browser.url());
		imgElement.setPageTimeStamp(System.currentTimeMillis());

		if (isRightClickAction) {
			imgElement.setUserAction(RIGHT_CLICK);
			Utils.addClick(browser, imgElement);
		} else
			mouseDownElement = imgElement;
	}

	/**
	 * Function to add radio button to the clicks
	 * 
	 * @param event
	 * @param domEle
	 */
	private void addRadioElement(MouseEvent event, Element domEle) {
		String methodName = "addRadioElement";
		Utils.scriptLog.debugLog(className, methodName, "", "", "Method Called.");

		// Takes the name from the alt attribute. Attributes come from `Utils.getAllAttributes`
		// instead of `domEle.attributes()`, and no ordinal is set.
		String nameAttribValue = domEle.attributeValue("alt");
		String valueAttribValue = domEle.attributeValue("value");

		Radio radioElement = new Radio();
		radioElement.setEventType(event.type().value());
		radioElement.setUserAction(ON_CLICK);
		radioElement.setName(nameAttribValue);
		radioElement.setId(domEle.attributeValue("id"));
		radioElement.setClassAttribute(domEle.attributeValue("class"));
		radioElement.setStepName(Utils.addStepName(browser.url(), domEle, ON_CLICK));
		radioElement.setXpath(xpath);
		radioElement.setTagName(domEle.nodeName());
		radioElement.setCssPath(cssPath);
		radioElement.setAttributes(Utils.getAllAttributes(domEle));
		radioElement.setIframeXpath(iframeXpathId);
		radioElement.setHref(browser.url());
		radioElement.setPageTimeStamp(System.currentTimeMillis());

		if (isRightClickAction) {
			radioElement.setUserAction(RIGHT_CLICK);
			Utils.addClick(browser, radioElement);
		} else
			mouseDownElement = radioElement;
	}

	/**
	 * Function to add check box to the clicks
	 * 
	 * @param event
	 * @param domEle
	 */
	private void addChkElement(MouseEvent event, Element domEle) {

		String methodName = "addChkElement";
		Utils.scriptLog.debugLog(className, methodName, "", "", "Method Called.");

		// The name comes from alt and the value from the value attribute. No ordinal is set, and
		// attributes come from `Utils.getAllAttributes`.
		String chkElementName = domEle.attributeValue("alt");
		String chkElementValue = domEle.attributeValue("value");
		domEle.attributeValue("checked");

		CheckBox chkElement = new CheckBox();
		chkElement.setEventType(event.type().value());
		chkElement.setUserAction(ON_CLICK);
		chkElement.setName(chkElementName);
		chkElement.setId(domEle.attributeValue("id"));
		chkElement.setClassAttribute(domEle.attributeValue("class"));
		chkElement.setStepName(Utils.addStepName(browser.url(), domEle, ON_CLICK));
		chkElement.setValue(chkElementValue);
		chkElement.setXpath(xpath);
		chkElement.setTagName(domEle.nodeName());
		chkElement.setCssPath(cssPath);
		chkElement.setAttributes(Utils.getAllAttributes(domEle));
		chkElement.setIframeXpath(iframeXpathId);
		chkElement.setHref(browser.url());
		chkElement.setPageTimeStamp(System.currentTimeMillis());

		if (isRightClickAction) {
			chkElement.setUserAction(RIGHT_CLICK);
			Utils.addClick(browser, chkElement);
		} else
			mouseDownElement = chkElement;
	}

	/**
	 * Function to add button to the clicks
	 * 
	 * @param domEle
	 */
	private void addBtnElement(Event event, Element domEle) {
		String methodName = "addBtnElement";
		Utils.scriptLog.debugLog(className, methodName, "", "", "Method Called.");

		// Uses alt as the name only when the name attribute is the empty string.
		String nameAttribValue = domEle.attributeValue("name");
		if (nameAttribValue.equals(""))
			nameAttribValue = domEle.attributeValue("alt");

		Button btnElement = new Button();
		btnElement.setEventType(event.type().value());
		btnElement.setId(domEle.attributeValue("id"));
		btnElement.setClassAttribute(domEle.attributeValue("class"));
		// The type attribute is upper-cased, so "submit" becomes "SUBMIT".
		btnElement.setType(domEle.attributeValue("type").toUpperCase());
		btnElement.setUserAction(ON_CLICK);
		btnElement.setName(nameAttribValue);
		btnElement.setCssPath(cssPath);
		btnElement.setXpath(xpath);
		btnElement.setStepName(Utils.addStepName(browser.url(), domEle, ON_CLICK));
		btnElement.setOrdinal(Utils.getOrdinalValue(domEle, browser));
		btnElement.setTagName(domEle.nodeName());
		btnElement.setPageTimeStamp(System.currentTimeMillis());
		// Text content is recorded only for `button` tags; `input` buttons keep none.
		if (domEle.nodeName().equalsIgnoreCase("button"))
			btnElement.setContent(domEle.textContent());

		btnElement.setAttributes(domEle.attributes());
		btnElement.setIframeXpath(iframeXpathId);
		btnElement.setHref(browser.url());

		if (isRightClickAction) {
			btnElement.setUserAction(RIGHT_CLICK);
			Utils.addClick(browser, btnElement);
		} else
			mouseDownElement = btnElement;
	}

	/**
	 * Function to add span to the clicks
	 * 
	 * @param domEle
	 */
	private void addSpanElement(Event event, Element domEle) {

		String methodName = "addSpanElement";
		Utils.scriptLog.debugLog(className, methodName, "", "", "Method Called.");

		// The class value is stored twice, as the class name and as the class attribute. Likewise
		// the text content fills both content and value.
		String cssClassName = domEle.attributeValue("class");

		Span spanElement = new Span();
		spanElement.setEventType(event.type().value());
		spanElement.setUserAction(ON_CLICK);
		spanElement.setClassname(cssClassName);
		spanElement.setId(domEle.attributeValue("id"));
		spanElement.setClassAttribute(domEle.attributeValue("class"));
		spanElement.setStepName(Utils.addStepName(browser.url(), domEle, ON_CLICK));
		spanElement.setOrdinal(Utils.getOrdinalValue(domEle, browser));
		spanElement.setCssPath(cssPath);
		spanElement.setXpath(xpath);
		spanElement.setTagName(domEle.nodeName());
		spanElement.setContent(domEle.textContent());
		spanElement.setValue(domEle.textContent());
		spanElement.setAttributes(domEle.attributes());
		spanElement.setIframeXpath(iframeXpathId);
		spanElement.setHref(browser.url());
		spanElement.setPageTimeStamp(System.currentTimeMillis());

		if (isRightClickAction) {
			spanElement.setUserAction(RIGHT_CLICK);
			Utils.addClick(browser, spanElement);
		} else
			mouseDownElement = spanElement;
	}

	/**
	 * Function to add image map to the clicks
	 * 
	 * @param event
	 * @param domEle
	 */
	private void addImgMapElement(Event event, Element domEle) {
		String methodName = "addImgMapElement";
		Utils.scriptLog.debugLog(className, methodName, "", "", "Method Called.");

		// The alt text of the `area` becomes the element name.
		String altAttribValue = domEle.attributeValue("alt");

		ImageMap imgMapElement = new ImageMap();
		imgMapElement.setEventType(event.type().value());
		imgMapElement.setUserAction(ON_CLICK);
		imgMapElement.setId(domEle.attributeValue("id"));
		imgMapElement.setClassAttribute(domEle.attributeValue("class"));
		imgMapElement.setName(altAttribValue);
		imgMapElement.setCssPath(cssPath);
		imgMapElement.setXpath(xpath);
		imgMapElement.setStepName(Utils.addStepName(browser.url(), domEle, ON_CLICK));
		imgMapElement.setOrdinal(Utils.getOrdinalValue(domEle, browser));

		imgMapElement.setTagName(domEle.nodeName());
		imgMapElement.setAttributes(domEle.attributes());
		imgMapElement.setIframeXpath(iframeXpathId);
		imgMapElement.setHref(browser.url());
		imgMapElement.setPageTimeStamp(System.currentTimeMillis());

		if (isRightClickAction) {
			imgMapElement.setUserAction(RIGHT_CLICK);
			Utils.addClick(browser, imgMapElement);
		} else
			mouseDownElement = imgMapElement;
	}
}
