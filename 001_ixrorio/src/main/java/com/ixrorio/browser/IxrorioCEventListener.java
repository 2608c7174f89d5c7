/*
 * Turns user clicks into short text comments. handleEvent passes the clicked element to dumpEvent,
 * which chooses a describer by tag name. Each describer appends a sentence built from attributes
 * such as alt, name, value or title to the info buffer. dumpEvent then hands the text to
 * Utils.setEventComments as a USER_CLICK stamped with the start time. addAllEventListeners
 * registers one capture-phase listener on the document's first element, while addEventListeners
 * registers on each link, button, span, area, image and clickable input. Every registration
 * removes the listener before adding it again.
 */
package com.ixrorio.browser;

import com.teamdev.jxbrowser.dom.DOMElement;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MouseEvent;
import org.w3c.dom.html.HTMLImageElement;

/*
 * Class to Implement Generic Click Event of the WebPage. 
 */

public class IxrorioCEventListener implements EventListener {

	/**
	 * Recreated at the start of each dumpEvent call; describers append to it, and its final text
	 * becomes the event comment.
	 */
	StringBuffer info;
	private String className = "IxrorioCEventListener";

	public IxrorioCEventListener() {
		Utils.scriptLog.debugLog(className,"IxrorioCEventListener", "", "", "Constructor Called.");
	}

	public void handleEvent(final Event evt) {
		Utils.scriptLog.debugLog(className, "handleEvent", "", "",
				"Method Called.");
		// Only "click" is registered, so every event is treated as a mouse event; the target is
		// the innermost element clicked.
		MouseEvent mouseEvt = (MouseEvent) evt;
		Element elem = (Element) evt.getTarget();
		dumpEvent(mouseEvt, elem);

	}

	void dumpEvent(MouseEvent mouse, Element element) {
		long start = new Date().getTime();
		info = new StringBuffer();
		String tagType;
		Utils.scriptLog.debugLog(className, "dumpEvent", "", "", "Method Called. Event Type: "
				+ mouse.getType() + "\r\n Tag Name = " + element.getTagName());
		// Tag names compare case-insensitively; a click on an img inside a link takes the img
		// branch because the target is the img.
		if (element.getTagName().equalsIgnoreCase("a")) {
			tagType = null != element.getFirstChild() ? element.getFirstChild().getNodeValue() : null;
			dumpLinkElement(mouse, element);

		}

		else if (element.getTagName().equalsIgnoreCase("img")) {
			HTMLImageElement imglink = (HTMLImageElement) element;
			element.getAttribute("alt");
			dumpImgLinkElement(mouse, element);
		}

		else if (element.getTagName().equalsIgnoreCase("input")) {
			tagType = element.getAttribute("alt");
			String inputType = element.getAttribute("type");
			// Button, submit and reset inputs are described as buttons and image inputs as image
			// links; other types, or a missing type read as an empty string, append nothing.
			if (inputType.equalsIgnoreCase("button")) {
				dumpBtnElement(mouse, element);
			} else if (inputType.equalsIgnoreCase("submit")) {
				dumpBtnElement(mouse, element);
			} else if (inputType.equalsIgnoreCase("reset")) {
				dumpBtnElement(mouse, element);
			} else if (inputType.equalsIgnoreCase("image")) {
				dumpImgLinkElement(mouse, element);
			} else if (inputType.equalsIgnoreCase("checkbox")) {
				// no description for checkbox, radio and text inputs
			} else if (inputType.equalsIgnoreCase("radio")) {
			} else if (inputType.equalsIgnoreCase("text")) {
			}
		} else if (element.getTagName().equalsIgnoreCase("area")) {
			Utils.scriptLog.debugLog(className, "dumpEvent", "",
					"", "Tag Name = "
							+ element.getTagName());
			dumpImgMapElement(mouse, element);
		} else if (element.getTagName().equalsIgnoreCase("select")
				|| element.getTagName().equalsIgnoreCase("option")) {
			// Select and option clicks are only logged, so their comment text stays empty.
			Utils.scriptLog.debugLog(className, "dumpEvent", "",
					"", "Event Type: " + mouse.getType()
							+ "\r\n Tag Name = " + element.getTagName());
		} else if (element.getTagName().equalsIgnoreCase("span")) {
			addSpanElement(mouse, element);
		} else if (element.getTagName().equalsIgnoreCase("button")) {
			dumpBtnElement(mouse, element);
		}

		else {
			Utils.scriptLog.debugLog(className, "dumpEvent", "",
					"",
					"Unhandled Tag-Child Node == " + element.getTagName());
		}

		// Called for every click, including tags that appended nothing, so an empty comment may be
		// recorded.
		Utils.setEventComments(start, info.toString(),Utils.USER_CLICK,null);
	}

	public void addAllEventListeners(Document doc) {
		Utils.scriptLog.debugLog(className, "addAllHTMLElementsListeners", "",
				"", "Method Called.");
		NodeList nodeList;
		// In document order the first element of "*" is the root element, so one capturing
		// listener there sees clicks anywhere in the document before the target's own handlers.
		nodeList = doc.getElementsByTagName("*");
		final DOMElement element = (DOMElement) nodeList.item(0);
		// Removing first keeps a repeated call on the same document from leaving the listener
		// registered twice.
		element.removeEventListener("click", this, true);
		element.addEventListener("click", this, true);
		
	}

	/**
	 * Per-element variant covering the same tags dumpEvent describes, registered in the capture
	 * phase.
	 */
	public void addEventListeners(Document doc) {
		Utils.scriptLog.debugLog(className, "addHTMLElementsListeners", "", "",
				"Method Called.");
		NodeList links = doc.getElementsByTagName("a");
		for (int i = 0; i < links.getLength(); i++) {

			final DOMElement element = (DOMElement) links.item(i);

			element.removeEventListener("click", this, true);
			element.addEventListener("click", this, true);
		}

		NodeList buttons = doc.getElementsByTagName("button");
		for (int i = 0; i < buttons.getLength(); i++) {
			final DOMElement element = (DOMElement) buttons.item(i);
			element.removeEventListener("click", this, true);
			element.addEventListener("click", this, true);
		}

		NodeList inputs = doc.getElementsByTagName("input");
		for (int i = 0; i < inputs.getLength(); i++) {
			final DOMElement element = (DOMElement) inputs.item(i);
			String inputType = element.getAttribute("type");
			// Only the input types dumpEvent turns into button or image-link text are registered.
			if (inputType.equalsIgnoreCase("submit")) {
				element.removeEventListener("click", this, true);
				element.addEventListener("click", this, true);
			} else if (inputType.equalsIgnoreCase("button")) {
				element.removeEventListener("click", this, true);
				element.addEventListener("click", this, true);
			} else if (inputType.equalsIgnoreCase("image")) {
				element.removeEventListener("click", this, true);
				element.addEventListener("click", this, true);
			} else if (inputType.equalsIgnoreCase("reset")) {
				element.removeEventListener("click", this, true);
				element.addEventListener("click", this, true);
			}
		}

		NodeList spans = doc.getElementsByTagName("span");
		for (int i = 0; i < spans.getLength(); i++) {
			final DOMElement element = (DOMElement) spans.item(i);
			element.removeEventListener("click", this, true);
			element.addEventListener("click", this, true);
		}

		NodeList areas = doc.getElementsByTagName("area");
		for (int i = 0; i < areas.getLength(); i++) {
			final DOMElement element = (DOMElement) areas.item(i);
			element.removeEventListener("click", this, true);
			element.addEventListener("click", this, true);
		}

		NodeList images = doc.getElementsByTagName("img");
		for (int i = 0; i < images.getLength(); i++) {
			final DOMElement element = (DOMElement) images.item(i);
			element.removeEventListener("click", this, true);
			element.addEventListener("click", this, true);
		}

	}

	/**
	 * Text falls back from the first child's value (empty without a text first child) to alt, then
	 * name; if all are empty a generic message is written.
	 */
	private void dumpLinkElement(MouseEvent mouse, Element element) {
		Utils.scriptLog.debugLog(className, "dumpLinkElement", "", "",
				"Method Called.");
		// The first child's value counts only when it is a node with a value, such as text; a link
		// whose first child is an element falls back to alt.
		String linkText = null != element.getFirstChild() && null != element.getFirstChild().getNodeValue()
				? element.getFirstChild().getNodeValue() : "";
		;
		if (linkText.equals("")) {
			linkText = element.getAttribute("alt");
		}

		if (linkText.equals("")) {
			linkText = element.getAttribute("name");
		}

		if (!linkText.equalsIgnoreCase("")) {
			info.append("Link '" + linkText + "' Clicked by User");
		}

		else {

			info.append("Event: Clicked by User");
		}

	}

	private void dumpImgLinkElement(MouseEvent mouse, Element element) {
		Utils.scriptLog.debugLog(className, "addImgLinkElement", "", "",
				"Method Called.");
		// Uses alt, then name, with no generic fallback, so an image with neither gives "Image
		// Link '' Clicked by User".
		String linkText = element.getAttribute("alt");
		;
		if (linkText.equals("")) {
			linkText = element.getAttribute("name");
		}
		info.append("Image Link '" + linkText + "' Clicked by User");
	}

	private void dumpBtnElement(MouseEvent mouse, Element element) {
		Utils.scriptLog.debugLog(className, "addBtnElement", "", "",
				"Method Called.");
		// Fallback order is value, then name, then title; if all are empty the quotes stay empty.
		String linkText = element.getAttribute("value");
		if (linkText.equals("")) {
			linkText = element.getAttribute("name");
		}

		if (linkText.equals("")) {
			linkText = element.getAttribute("title");
		}

		info.append("Button '" + linkText + "' Clicked by User");
	}

	private void addSpanElement(MouseEvent mouse, Element element) {
		Utils.scriptLog.debugLog(className, "addSpanElement", "", "",
				"Method Called.");
		// Uses name, then value, and reports the span with the same "Link" wording as anchors.
		String linkText = element.getAttribute("name");
		;
		if (linkText.equals("")) {
			linkText = element.getAttribute("value");
		}

		String temp = element.getAttribute("class");

		info.append("Link '" + linkText + "' Clicked by User");

	}

	private void dumpImgMapElement(MouseEvent mouse, Element element) {
		Utils.scriptLog.debugLog(className, "addImgMapElement", "", "",
				"Method Called.");
		// Uses alt alone; an area without alt gets empty quotes.
		String linkText = element.getAttribute("alt");
		info.append("Image Map '" + linkText + "' Clicked by User");
	}

}
