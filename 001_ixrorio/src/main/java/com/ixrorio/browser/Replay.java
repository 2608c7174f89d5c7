/*
 * Replays a recorded browser session in two phases joined only by the click queue in Utils.
 * readFile turns each non-empty capture line into an element object through createElement and
 * populateEventFromData and queues it. startReplay then opens an IE browser in a window, navigates
 * to the start address and, for each queued element in order, waits for navigation to settle,
 * finds the matching DOM node with findElement and clicks it or sets its value.
 * Utils.initializeLists must run before any other call, since every method logs through
 * Utils.scriptLog.
 */
package com.ixrorio.browser;

import com.cavisson.ixrorio.gui.java.client.common.ScriptBrowserSettings;
import com.cavisson.ixrorio.gui.java.client.common.ScriptConfig;
import com.cavisson.ixrorio.gui.java.client.common.ScriptLog;
import com.ixrorio.script.elements.AbstractElement;
import com.ixrorio.script.elements.Button;
import com.ixrorio.script.elements.CheckBox;
import com.ixrorio.script.elements.EditField;
import com.ixrorio.script.elements.ImageLink;
import com.ixrorio.script.elements.ImageMap;
import com.ixrorio.script.elements.ImageSubmit;
import com.ixrorio.script.elements.Link;
import com.ixrorio.script.elements.Radio;
import com.ixrorio.script.elements.ScriptElement;
import com.ixrorio.script.elements.Select;
import com.ixrorio.script.elements.Span;
import com.ixrorio.script.elements.TextArea;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.BrowserFactory;
import com.teamdev.jxbrowser.BrowserType;
import com.teamdev.jxbrowser.dom.DOMDocument;
import com.teamdev.jxbrowser.dom.DOMElement;
import com.teamdev.jxbrowser.events.NavigationEvent;
import com.teamdev.jxbrowser.events.NavigationFinishedEvent;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLSelectElement;

public class Replay {

	/**
	 * Start address from the constructor, navigated to once at the beginning of startReplay.
	 */
	String baseURL = null;

	/**
	 * Created in startReplay and disposed at its end; navigateBrowserToURL and the DOM lookups
	 * need it set, so they only work during a replay.
	 */
	Browser browser = null;

	private String className = "Replay";

	public Replay(String url) {
		this.baseURL = url;
	}

	/**
	 * Blank lines are skipped and every other line goes to createElement; an IOException stops
	 * reading and is only logged, keeping whatever was queued so far, and the reader is closed in
	 * finally either way.
	 */
	public void readFile() {
		Utils.scriptLog.debugLog(className,"readFile","","","method called.");
		BufferedReader br = null;
		try {

			String sCurrentLine;

			br = new BufferedReader(new FileReader(
					"C:\\Users\\tester\\Desktop\\recorder\\scripts\\script.capture"));

			while ((sCurrentLine = br.readLine()) != null) {
				if (sCurrentLine.length() > 0) {
					createElement(sCurrentLine);
				}
			}

		} catch (IOException e) {
			Utils.scriptLog.stackTraceLog(className,"readFile","","","Exception: ",e);
		} finally {
			try {
				if (null != br) {
					br.close();
				}
			} catch (IOException ex) {
				Utils.scriptLog.stackTraceLog(className,"readFile","","","Exception: ",ex);
			}
		}

	}

	/**
	 * Blocks the caller for the whole replay; each queued element costs at least two 5-second
	 * sleeps, so ten elements take no less than 100 seconds.
	 */
	public void startReplay() {
		Utils.scriptLog.debugLog(className,"startReplay","","","method called.");
		browser = BrowserFactory.createBrowser(BrowserType.IE);
		JFrame frame = new JFrame();

		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(browser.getComponent(), BorderLayout.CENTER);

		frame.setSize(700, 500);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		// The later setting wins, so closing the window disposes the frame without ending the JVM.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		navigateBrowserToURL(baseURL);
		for (int i = 0; i < Utils.getClicks().size(); i++) {
			AbstractElement event = Utils.getClicks().get(i);
			// Sleeps before the first check, so even a finished page costs 5 seconds; an interrupt
			// is only logged and polling goes on.
			do {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					Utils.scriptLog.stackTraceLog(className,"startReplay","","","Exception: ",e);
				}
			} while (!browser.isNavigationFinished());
			// A null result means no node matched, and the element is skipped silently.
			DOMElement element = findElement((DOMDocument) browser.getDocument(), event);
			if (null != element) {
					Utils.scriptLog.debugLog(className,"startReplay","","","click on : " + event.getType());
					// The action/type pair picks the gesture: every click action and radio or
					// checkbox change is a DOM click, text and password changes write the value
					// attribute, and select changes cast the node to HTMLSelectElement to set its
					// value; any other pair leaves the page untouched.
					if ("click".equalsIgnoreCase(event.getUserAction())
							&& ("IMAGE_LINK".equalsIgnoreCase(event.getType()) || "IMAGE".equalsIgnoreCase(event
									.getType()))) {
						element.click();
						browser.waitReady();
					} else if ("click".equalsIgnoreCase(event.getUserAction())
							&& "LINK".equalsIgnoreCase(event.getType())) {
						element.click();
						browser.waitReady();
					} else if ("click".equalsIgnoreCase(event.getUserAction())
							&& "SPAN".equalsIgnoreCase(event.getType())) {
						element.click();
						browser.waitReady();
					} else if ("click".equalsIgnoreCase(event.getUserAction())
							&& "IMAGE_SUBMIT".equalsIgnoreCase(event.getType())) {
						element.click();
						browser.waitReady();
					} else if ("click".equalsIgnoreCase(event.getUserAction())
							&& "IMAGE_MAP".equalsIgnoreCase(event.getType())) {
						element.click();
						browser.waitReady();
					} else if ("click".equalsIgnoreCase(event.getUserAction())
							&& ("BUTTON".equalsIgnoreCase(event.getType()) || "SUBMIT".equalsIgnoreCase(event
									.getType()))) {
						element.click();
						browser.waitReady();
					} else if ("click".equalsIgnoreCase(event.getUserAction())
							&& "ELEMENT".equalsIgnoreCase(event.getType())) {
						element.click();
						browser.waitReady();
					} else if ("change".equalsIgnoreCase(event.getUserAction())
							&& ("TEXT".equalsIgnoreCase(event.getType()) || "PASSWORD".equalsIgnoreCase(event
									.getType()))) {
						element.setAttribute("value", event.getValue());
						browser.waitReady();
					} else if ("change".equalsIgnoreCase(event.getUserAction())
							&& "SELECT".equalsIgnoreCase(event.getType())) {
						((HTMLSelectElement) element).setValue(event.getValue());
						browser.waitReady();
					} else if ("change".equalsIgnoreCase(event.getUserAction())
							&& "RADIO".equalsIgnoreCase(event.getType())) {
						element.click();
						browser.waitReady();
					} else if ("change".equalsIgnoreCase(event.getUserAction())
							&& "CHECKBOX".equalsIgnoreCase(event.getType())) {
						element.click();
						browser.waitReady();
					}
			}

			// This second wait lets navigation started by the gesture finish before the next
			// element is looked up.
			do {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					Utils.scriptLog.stackTraceLog(className,"startReplay","","","Exception: ",e);
				}
			} while (!browser.isNavigationFinished());
		}
		browser.waitReady();
		browser.dispose();
		frame.dispose();
	}

	/**
	 * Picks the element subclass from the line's leading keyword, e.g. a line starting "ns_link"
	 * becomes a Link appended to the Utils click list; ns_browser lines and lines matching no
	 * keyword leave event null and queue nothing.
	 */
	private void createElement(String data) {
		Utils.scriptLog.debugLog(className,"createElement","","","method called.");
		AbstractElement event = null;
		String prefix = "";
		if (data.startsWith("ns_button")) {
			prefix = "ns_button";
			event = new Button();
			populateEventFromData(event, data, prefix);
		} else if (data.startsWith("ns_edit_field")) {
			prefix = "ns_edit_field";
			event = new EditField();
			populateEventFromData(event, data, prefix);
		} else if (data.startsWith("ns_img_link")) {
			prefix = "ns_img_link";
			event = new ImageLink();
			populateEventFromData(event, data, prefix);
		} else if (data.startsWith("ns_link")) {
			prefix = "ns_link";
			event = new Link();
			populateEventFromData(event, data, prefix);
		} else if (data.startsWith("ns_span")) {
			prefix = "ns_span";
			event = new Span();
			populateEventFromData(event, data, prefix);
		} else if (data.startsWith("ns_img_submit")) {
			prefix = "ns_img_submit";
			event = new ImageSubmit();
			populateEventFromData(event, data, prefix);
		} else if (data.startsWith("ns_check_box")) {
			prefix = "ns_check_box";
			event = new CheckBox();
			populateEventFromData(event, data, prefix);
		} else if (data.startsWith("ns_radio_group")) {
			prefix = "ns_radio_group";
			event = new Radio();
			populateEventFromData(event, data, prefix);
		} else if (data.startsWith("ns_map_area")) {
			prefix = "ns_map_area";
			event = new ImageMap();
			populateEventFromData(event, data, prefix);
		} else if (data.startsWith("ns_list")) {
			prefix = "ns_list";
			event = new Select();
			populateEventFromData(event, data, prefix);
		} else if (data.startsWith("ns_text_area")) {
			prefix = "ns_text_area";
			event = new TextArea();
			populateEventFromData(event, data, prefix);
		} else if (data.startsWith("ns_element")) {
			prefix = "ns_element";
			event = new ScriptElement();
			populateEventFromData(event, data, prefix);
		} else if (data.startsWith("ns_browser")) {
			Utils.scriptLog.debugLog(className,"createElement","","","method called for ns_browser api");
			return;
		}
		if (null == event) {
			return;
		}
		Utils.scriptLog.debugLog(className,"createElement","","","method called for=" + event.toString() + "for : " + prefix);
		Utils.addClick(event);
	}

	/**
	 * Drops the keyword plus one character from the front and two from the end, lifts the
	 * attributes block into a map, then splices its pairs back among the top-level ones. For
	 * "ns_link(name=Home, attributes={href=/a, class=nav}, action=click);" the body becomes
	 * "name=Home, attributes={href=/a, class=nav}, action=click", the map gets href and class, and
	 * the scanned list is "name=Home, href=/a, class=nav, action=click", so href also reaches
	 * setHref.
	 */
	private void populateEventFromData(AbstractElement event, String data, String prefix) {
		Utils.scriptLog.debugLog(className,"populateEventFromData","","","method called");
		// Prefix length plus two minus one, so the 7-character ns_link skips its first 8
		// characters.
		String splitData = data.substring((prefix + " (").length() - 1);
		Map<String, String> attributesMap = new HashMap<String, String>();
		int trim = splitData.length();
		splitData = splitData.substring(0, trim - 2);
		// the "attributes={...}" block is parsed into a map, the remaining "key=value" pairs set the element fields
		int attributesStartIndex = splitData.indexOf("attributes={");
		// The first "}," must close the attributes block; a line lacking either marker gives -1
		// and substring throws StringIndexOutOfBoundsException, which readFile does not catch.
		int attributesEndIndex = splitData.indexOf("},");
		String attributes = splitData.substring(attributesStartIndex, attributesEndIndex);
		attributes = attributes.substring(("attributes={").length());
		String[] attributesSplit = attributes.split(", ");

		for (int i = 0; i < attributesSplit.length; i++) {
			// Splitting on "=" keeps only the text before a second "="; entries with no "=" are
			// dropped.
			String[] split1 = attributesSplit[i].split("=");
			if (split1.length >= 2) {
				attributesMap.put(split1[0], split1[1]);
			}
		}
		// The +2 skips the "}," pair, and the added "," keeps a separator before the rest, which
		// begins with a space.
		splitData = splitData.substring(0, attributesStartIndex) + attributes
				+ "," + splitData.substring(attributesEndIndex + 2, splitData.length());
		String[] split = splitData.split(", ");
		for (int i = 0; i < split.length; i++) {
			String[] split2 = split[i].split("=");
			if (split2.length >= 2) {
				// The literal text null becomes a Java null, so the matching setter stores null.
				if ("null".equalsIgnoreCase(split2[1])) {
					split2[1] = null;
				}
				// Keys match case-insensitively; keys without a setter, such as spliced-in
				// attribute names, change nothing.
				if ("name".equalsIgnoreCase(split2[0])) {
					event.setName(split2[1]);
				} else if ("stepname".equalsIgnoreCase(split2[0])) {
					event.setStepName(split2[1]);
				} else if ("xpath".equalsIgnoreCase(split2[0])) {

					event.setXpath(split2[1]);
				} else if ("value".equalsIgnoreCase(split2[0])) {
					event.setValue(split2[1]);
				} else if ("tagName".equalsIgnoreCase(split2[0])) {
					event.setTagName(split2[1]);
				} else if ("action".equalsIgnoreCase(split2[0])) {
					event.setUserAction(split2[1]);
				} else if ("id".equalsIgnoreCase(split2[0])) {
					event.setId(split2[1]);
				} else if ("eventType".equalsIgnoreCase(split2[0])) {
					event.setEventType(split2[1]);
				} else if ("type".equalsIgnoreCase(split2[0])) {
					event.setType(split2[1]);
				} else if ("description".equalsIgnoreCase(split2[0])) {
					event.setDescription(split2[1]);
				} else if ("href".equalsIgnoreCase(split2[0])) {
					// Only the three classes with an href setter take it.
					if (event instanceof Link) {
						((Link) event).setHref(split2[1]);
					} else if (event instanceof ImageLink) {
						((ImageLink) event).setHref(split2[1]);
					} else if (event instanceof ImageSubmit) {
						((ImageSubmit) event).setHref(split2[1]);
					}
				}

				// Runs for each pair that has a value, always with the same map.
				event.setAttributes(attributesMap);
			}

		}

	}

	/**
	 * Waiting before navigate lets a running load finish; waiting after returns once the start
	 * page is ready.
	 */
	private void navigateBrowserToURL(String url) {
		browser.waitReady();
		browser.navigate(url);
		browser.waitReady();

	}

	/**
	 * Tries id, then name, then tag name, returning the first hit or null. A non-empty id returns
	 * whatever getElementById gives, even null, with no fallback. A name with exactly one match
	 * wins; otherwise the tag search runs, where a lone element with that tag wins outright and
	 * several are filtered by a per-tag rule against the recorded name, or the step name when the
	 * name is null.
	 */
	private DOMElement findElement(DOMDocument document, AbstractElement event) {
		DOMElement element = null;
		// Elements hold "" when no id was recorded.
		if (null != event.getId() && !event.getId().isEmpty()) {
			return (DOMElement) document.getElementById(event.getId());
		} else if (null != event.getName()) {

			NodeList list = document.getElementsByName(event.getName());
			if (list.getLength() == 1) {
				return (DOMElement) list.item(0);
			} else {
				String name = event.getName();
				if (null != name) {
					for (int i = 0; i < list.getLength(); i++) {
						DOMElement item = (DOMElement) list.item(i);
						if (name.equals(item.getNodeValue())) {
							return item;
						}
					}

				}
			}
		}
		if (null != event.getTagName()) {

			NodeList list1 = document.getElementsByTagName(event
					.getTagName());
			if (list1.getLength() == 1) {
				return (DOMElement) list1.item(0);
			} else {
				String name = null;
				if (null != event.getName()) {
					name = event.getName();
				} else {
					name = event.getStepName();
				}
				if (null != name) {
					for (int i = 0; i < list1.getLength(); i++) {
						DOMElement item = (DOMElement) list1.item(i);
						// IMG compares alt, or the name attribute when alt is empty, against the
						// name or the step name.
						if ("IMG".equalsIgnoreCase(event.getTagName())) {
							String attribute = item.getAttribute("alt");
							if (attribute.equals("")) {
								attribute = item.getAttribute("name");
							}
							if (name.equalsIgnoreCase(attribute)) {
								return item;
							} else if (attribute.equalsIgnoreCase(event.getStepName())) {
								return item;
							}
						} else if ("A".equalsIgnoreCase(event.getTagName())) {
							// Anchors match on their first child's trimmed text, so a recorded
							// name "Home" matches an anchor whose text is " Home ".
							if (null != item.getFirstChild() && null != item.getFirstChild().getNodeValue()
									&& name.equalsIgnoreCase(item.getFirstChild().getNodeValue().trim())) {
								return item;
							}
						} else if ("INPUT".equalsIgnoreCase(event.getTagName())) {
							String eventType = event.getType();
							String attribute = item.getAttribute("type");
							// The input's type attribute must equal the recorded type first; radio
							// and checkbox then compare the recorded value with the value
							// attribute instead of the name.
							if (eventType.equalsIgnoreCase(attribute)) {
								if (eventType.equalsIgnoreCase("text") || eventType.equalsIgnoreCase("password")) {
									if (name.equalsIgnoreCase(item.getAttribute("name"))) {
										return item;
									}
								} else if ((eventType.equalsIgnoreCase("submit")
										|| eventType.equalsIgnoreCase("button") || eventType.equalsIgnoreCase("reset"))) {
									if (name.equalsIgnoreCase(item.getAttribute("name"))) {
										return item;
									}

								} else if (eventType.equalsIgnoreCase("image")) {
									String imageAttribute = item.getAttribute("alt");
									if (imageAttribute.equals("")) {
										imageAttribute = item.getAttribute("name");
									}
									if (name.equalsIgnoreCase(imageAttribute)) {
										return item;
									}

								} else if (eventType.equalsIgnoreCase("radio")) {
									name = event.getValue();
									if (name.equalsIgnoreCase(item.getAttribute("value"))) {
										return item;
									}
								} else if (eventType.equalsIgnoreCase("checkbox")) {
									name = event.getValue();
									if (name.equalsIgnoreCase(item.getAttribute("value"))) {
										return item;
									}
								}

							}
						} else if ("AREA".equalsIgnoreCase(event.getTagName())) {
							if (name.equalsIgnoreCase(item.getAttribute("alt"))) {
								return item;
							}
						} else if ("SPAN".equalsIgnoreCase(event.getTagName())) {
							// SPAN ignores the name and matches when any direct child node's value
							// equals the recorded value exactly, case included.
							String value = event.getValue();
							NodeList childNodes = item.getChildNodes();
							for (int j = 0; j < childNodes.getLength(); j++) {
								Node node = childNodes.item(j);
								if(node.getNodeValue() != null && node.getNodeValue().equals(value)){
									return item;
								}
								
							}
						} else if ("SELECT".equalsIgnoreCase(event.getTagName())) {
							String attribute1 = item.getAttribute("id");
							String attribute2 = item.getAttribute("name");
							if (name.equalsIgnoreCase(item.getAttribute("id"))
									|| name.equalsIgnoreCase(item.getAttribute("name"))) {
								return item;
							}
						} else if ("STRONG".equalsIgnoreCase(event.getTagName())) {
							String attribute1 = item.getAttribute("id");
							String attribute2 = item.getAttribute("name");
							if (name.equalsIgnoreCase(item.getAttribute("id"))
									|| name.equalsIgnoreCase(item.getAttribute("name"))) {
								return item;
							}
						} else if ("EM".equalsIgnoreCase(event.getTagName())) {
							String nodeValue = item.getNodeValue();
							if(name.equalsIgnoreCase(item.getAttribute("name"))){
								return item;
							}
						} else {
							// Other tags try name, then id, then alt, each only when the previous
							// one is null or empty.
							String attribute = item.getAttribute("name");
							if (null == attribute || attribute.equals("")) {
								attribute = item.getAttribute("id");
							}
							if (null == attribute || attribute.equals("")) {
								attribute = item.getAttribute("alt");
							}
							if (name.equalsIgnoreCase(attribute)) {
								return item;
							}
						}
					}

				}
			}
		}

		return element;
	}

	/**
	 * readFile fills the queue that startReplay then walks, so their order here is required.
	 */
	public static void main(String[] args) {
		Utils.initializeLists(null, new ScriptBrowserSettings(), new ScriptConfig(),
				new ScriptLog("ScriptRecorder_debug.log", "ScriptRecorder_error.log", new ScriptConfig()));
		// The page address is the first argument; without one, an empty address is navigated to as is.
		Replay replay = new Replay(args.length > 0 ? args[0] : "");
		replay.readFile();
		replay.startReplay();
	}

	public void navigationStarted(NavigationEvent event) {

	}

	public void navigationFinished(NavigationFinishedEvent event) {
	}

}
