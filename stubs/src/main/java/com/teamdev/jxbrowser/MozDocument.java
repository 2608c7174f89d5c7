/*
 * Stand-in for the JxBrowser 2 (and JExplorer) HTML DOM: Xerces' HTML DOM, parsed by NekoHTML,
 * whose nodes are DOMElement/DOMDocument and behave as a browser's DOM: capture listeners also
 * run at their own target, getLocalName is the lower-case tag name, frames give their content
 * document, select and textarea values are the live values, click dispatches a click and does
 * the browser's default action (check, follow a link, submit a form).
 */
package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.dom.DOMDocument;
import com.teamdev.jxbrowser.dom.DOMElement;
import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.apache.html.dom.*;
import org.apache.xerces.dom.NodeImpl;
import org.apache.xerces.dom.events.EventImpl;
import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MouseEvent;
import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.html.HTMLFormElement;
import org.w3c.dom.html.HTMLOptionElement;
import org.w3c.dom.html.HTMLSelectElement;
import org.xml.sax.InputSource;

public class MozDocument extends HTMLDocumentImpl implements DOMDocument, com.jniwrapper.win32.ie.dom.HTMLDocument {
	private final Map<Node, List<Object[]>> listeners = new IdentityHashMap<>();
	Browser browser;

	static MozDocument parse(byte[] data, String url, Browser browser) throws Exception {
		DOMParser parser = new DOMParser();
		parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
		parser.setProperty("http://apache.org/xml/properties/dom/document-class-name", MozDocument.class.getName());
		parser.setProperty("http://cyberneko.org/html/properties/default-encoding", "UTF-8");
		InputSource in = new InputSource(new ByteArrayInputStream(data));
		in.setSystemId(url);
		parser.parse(in);
		MozDocument doc = (MozDocument) parser.getDocument();
		doc.setDocumentURI(url);
		doc.browser = browser;
		return doc;
	}

	@Override
	public Element createElement(String tagName) {
		String tag = tagName.toUpperCase(Locale.ENGLISH);
		switch (tag) {
		case "HTML": return new Html(this, tag);
		case "HEAD": return new Head(this, tag);
		case "TITLE": return new Title(this, tag);
		case "BODY": return new Body(this, tag);
		case "FRAMESET": return new FrameSet(this, tag);
		case "FRAME": return new Frame(this, tag);
		case "IFRAME": return new IFrame(this, tag);
		case "FORM": return new Form(this, tag);
		case "INPUT": return new Input(this, tag);
		case "BUTTON": return new Button(this, tag);
		case "SELECT": return new Select(this, tag);
		case "OPTION": return new Option(this, tag);
		case "TEXTAREA": return new TextArea(this, tag);
		case "IMG": return new Img(this, tag);
		case "A": return new Anchor(this, tag);
		default: return new Any(this, tag);
		}
	}

	/** NekoHTML makes the elements it adds itself (e.g. a missing HEAD) this way; made here as the others. */
	@Override
	public Element createElementNS(String namespaceURI, String qualifiedName) {
		return createElement(qualifiedName);
	}

	@Override
	protected synchronized void addEventListener(NodeImpl node, String type, EventListener listener, boolean useCapture) {
		removeEventListener(node, type, listener, useCapture);
		listeners.computeIfAbsent(node, n -> new ArrayList<>()).add(new Object[] { type, listener, useCapture });
	}

	@Override
	protected synchronized void removeEventListener(NodeImpl node, String type, EventListener listener, boolean useCapture) {
		List<Object[]> list = listeners.get(node);
		if (list != null) {
			list.removeIf(l -> l[0].equals(type) && l[1] == listener && l[2].equals(useCapture));
		}
	}

	/** Dispatches as a browser does: at the target, capture and bubble listeners all run. */
	@Override
	protected boolean dispatchEvent(NodeImpl node, Event event) {
		EventImpl e = (EventImpl) event;
		e.target = node;
		e.stopPropagation = false;
		e.preventDefault = false;
		List<Node> path = new ArrayList<>();
		for (Node n = node.getParentNode(); n != null; n = n.getParentNode()) {
			path.add(n);
		}
		e.eventPhase = Event.CAPTURING_PHASE;
		for (int i = path.size() - 1; i >= 0 && !e.stopPropagation; i--) {
			fire(path.get(i), e, Boolean.TRUE);
		}
		e.eventPhase = Event.AT_TARGET;
		if (!e.stopPropagation) {
			fire(node, e, null);
		}
		e.eventPhase = Event.BUBBLING_PHASE;
		for (int i = 0; i < path.size() && e.bubbles && !e.stopPropagation; i++) {
			fire(path.get(i), e, Boolean.FALSE);
		}
		return !e.preventDefault;
	}

	/** Listeners may be added from other threads (the project registers them on its own threads). */
	private void fire(Node node, EventImpl e, Boolean capture) {
		List<Object[]> list;
		synchronized (this) {
			list = new ArrayList<>(listeners.getOrDefault(node, List.of()));
		}
		e.currentTarget = (EventTarget) node;
		for (Object[] l : list) {
			// An exception from a listener leaves the dispatch here, so later listeners do not run
			// and click stops, whereas a browser reports the error and calls the rest.
			if (e.type.equals(l[0]) && (capture == null || capture.equals(l[2]))) {
				((EventListener) l[1]).handleEvent(e);
			}
		}
	}

	private boolean dispatch(Node target, String type) {
		Event e = createEvent("Events");
		e.initEvent(type, true, true);
		return ((EventTarget) target).dispatchEvent(e);
	}

	/** A user's click: checks a box or radio, dispatches the click, then follows a link or submits a form. */
	static void click(HTMLElementImpl el) {
		MozDocument doc = (MozDocument) el.getOwnerDocument();
		String type = el.getAttribute("type").toLowerCase(Locale.ENGLISH);
		boolean check = el instanceof Input && (type.equals("checkbox") || type.equals("radio"));
		if (check) {
			if (type.equals("radio")) {
				NodeList group = doc.getElementsByName(el.getAttribute("name"));
				for (int i = 0; i < group.getLength(); i++) {
					((Element) group.item(i)).removeAttribute("checked");
				}
			}
			((Input) el).setChecked(type.equals("radio") || !((Input) el).getChecked());
		}
		MouseEvent e = (MouseEvent) doc.createEvent("MouseEvents");
		e.initMouseEvent("click", true, true, null, 1, 0, 0, 0, 0, false, false, false, false, (short) 0, null);
		if (!el.dispatchEvent(e)) {
			return;
		}
		if (check) {
			doc.dispatch(el, "change");
		}
		for (Node n = el; n instanceof Element; n = n.getParentNode()) {
			String t = ((Element) n).getAttribute("type").toLowerCase(Locale.ENGLISH);
			// Reset buttons get no default action here, whereas a browser restores the form's
			// fields to their initial values.
			HTMLFormElement form = n instanceof Input && t.matches("submit|image") ? ((Input) n).getForm()
					: n instanceof Button && !t.matches("button|reset") ? ((Button) n).getForm() : null;
			if (form != null) {
				doc.submit(form, (Element) n);
				return;
			}
			if (n instanceof Anchor && ((Element) n).hasAttribute("href")) {
				doc.follow(((Element) n).getAttribute("href"));
				return;
			}
		}
	}

	private void follow(String href) {
		// javascript: links are skipped rather than run, unlike a browser, which executes the
		// script; links starting with # load nothing.
		if (browser != null && !href.startsWith("#") && !href.toLowerCase(Locale.ENGLISH).startsWith("javascript:")) {
			try {
				browser.open(new URL(new URL(getDocumentURI()), href).toString(), null);
			} catch (Exception e) {
				browser.status(e.toString());
			}
		}
	}

	/** Dispatches submit at the form and, unless a listener prevents it, sends the form's fields. */
	private void submit(HTMLFormElement form, Element submitter) {
		if (!dispatch(form, "submit") || browser == null) {
			return;
		}
		StringBuilder query = new StringBuilder();
		HTMLCollection fields = form.getElements();
		for (int i = 0; i < fields.getLength(); i++) {
			Element f = (Element) fields.item(i);
			String name = f.getAttribute("name");
			String type = f.getAttribute("type").toLowerCase(Locale.ENGLISH);
			if (name.isEmpty() || f.hasAttribute("disabled")) {
				continue;
			}
			if (f instanceof Select) {
				HTMLCollection options = ((Select) f).getOptions();
				for (int k = 0; k < options.getLength(); k++) {
					if (((HTMLOptionElement) options.item(k)).getSelected()) {
						add(query, name, value((HTMLOptionElement) options.item(k)));
					}
				}
			} else if (f instanceof TextArea) {
				add(query, name, ((TextArea) f).getValue());
			} else if (f instanceof Input && !type.matches("submit|image|reset|button|file") && (!type.matches("checkbox|radio") || ((Input) f).getChecked())) {
				add(query, name, f instanceof Input && type.equals("checkbox") && !f.hasAttribute("value") ? "on" : ((Input) f).getValue());
			} else if (f == submitter) {
				add(query, name, f.getAttribute("value"));
			}
		}
		try {
			String action = form.getAction();
			String url = new URL(new URL(getDocumentURI()), action.isEmpty() ? getDocumentURI() : action).toString();
			// The form's enctype is not read: a post always sends URL-encoded fields, whereas a
			// browser sends multipart/form-data when enctype asks for it.
			if ("post".equalsIgnoreCase(form.getMethod())) {
				browser.open(url, query.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				browser.open(url.replaceFirst("[?#].*", "") + "?" + query, null);
			}
		} catch (Exception e) {
			browser.status(e.toString());
		}
	}

	private static void add(StringBuilder query, String name, String value) {
		query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
				.append(URLEncoder.encode(value, StandardCharsets.UTF_8));
	}

	static String value(HTMLOptionElement option) {
		return ((Element) option).hasAttribute("value") ? option.getValue() : option.getText().trim();
	}

	static String localName(Element el) {
		return el.getTagName().toLowerCase(Locale.ENGLISH);
	}

	// One subclass per Xerces element class the project or Xerces itself tells apart by type. The
	// JExplorer members: setBorder draws nothing; getText/setText are the element's text.

	public static class Any extends HTMLElementImpl implements DOMElement, com.jniwrapper.win32.ie.dom.HTMLElement {
		public Any(HTMLDocumentImpl doc, String name) { super(doc, name); }
		public void click() { MozDocument.click(this); }
		public String getLocalName() { return localName(this); }
		public void setBorder(Color color) { }
		public String getText() { return getTextContent(); }
		public void setText(String text) { setTextContent(text); }
	}

	public static class Html extends HTMLHtmlElementImpl implements DOMElement, com.jniwrapper.win32.ie.dom.HTMLElement {
		public Html(HTMLDocumentImpl doc, String name) { super(doc, name); }
		public void click() { MozDocument.click(this); }
		public String getLocalName() { return localName(this); }
		public void setBorder(Color color) { }
		public String getText() { return getTextContent(); }
		public void setText(String text) { setTextContent(text); }
	}

	public static class Head extends HTMLHeadElementImpl implements DOMElement, com.jniwrapper.win32.ie.dom.HTMLElement {
		public Head(HTMLDocumentImpl doc, String name) { super(doc, name); }
		public void click() { MozDocument.click(this); }
		public String getLocalName() { return localName(this); }
		public void setBorder(Color color) { }
		public String getText() { return getTextContent(); }
		public void setText(String text) { setTextContent(text); }
	}

	public static class Title extends HTMLTitleElementImpl implements DOMElement, com.jniwrapper.win32.ie.dom.HTMLElement {
		public Title(HTMLDocumentImpl doc, String name) { super(doc, name); }
		public void click() { MozDocument.click(this); }
		public String getLocalName() { return localName(this); }
		public void setBorder(Color color) { }
	}

	public static class Body extends HTMLBodyElementImpl implements DOMElement, com.jniwrapper.win32.ie.dom.HTMLElement {
		public Body(HTMLDocumentImpl doc, String name) { super(doc, name); }
		public void click() { MozDocument.click(this); }
		public String getLocalName() { return localName(this); }
		public void setBorder(Color color) { }
		public String getText() { return getTextContent(); }
		public void setText(String text) { setTextContent(text); }
	}

	public static class FrameSet extends HTMLFrameSetElementImpl implements DOMElement, com.jniwrapper.win32.ie.dom.HTMLElement {
		public FrameSet(HTMLDocumentImpl doc, String name) { super(doc, name); }
		public void click() { MozDocument.click(this); }
		public String getLocalName() { return localName(this); }
		public void setBorder(Color color) { }
		public String getText() { return getTextContent(); }
		public void setText(String text) { setTextContent(text); }
	}

	/** The browser loads the frame's page into content. */
	public static class Frame extends HTMLFrameElementImpl implements DOMElement, com.jniwrapper.win32.ie.dom.HTMLElement {
		Document content;
		public Frame(HTMLDocumentImpl doc, String name) { super(doc, name); }
		public Document getContentDocument() { return content; }
		public void click() { MozDocument.click(this); }
		public String getLocalName() { return localName(this); }
		public void setBorder(Color color) { }
		public String getText() { return getTextContent(); }
		public void setText(String text) { setTextContent(text); }
	}

	public static class IFrame extends HTMLIFrameElementImpl implements DOMElement, com.jniwrapper.win32.ie.dom.HTMLElement {
		Document content;
		public IFrame(HTMLDocumentImpl doc, String name) { super(doc, name); }
		public Document getContentDocument() { return content; }
		public void click() { MozDocument.click(this); }
		public String getLocalName() { return localName(this); }
		public void setBorder(Color color) { }
		public String getText() { return getTextContent(); }
		public void setText(String text) { setTextContent(text); }
	}

	public static class Form extends HTMLFormElementImpl implements DOMElement, com.jniwrapper.win32.ie.dom.HTMLElement {
		public Form(HTMLDocumentImpl doc, String name) { super(doc, name); }
		public void click() { MozDocument.click(this); }
		public String getLocalName() { return localName(this); }
		public void setBorder(Color color) { }
		public String getText() { return getTextContent(); }
		public void setText(String text) { setTextContent(text); }
	}

	public static class Input extends HTMLInputElementImpl implements DOMElement, com.jniwrapper.win32.ie.dom.HTMLElement {
		public Input(HTMLDocumentImpl doc, String name) { super(doc, name); }
		public void click() { MozDocument.click(this); }
		public String getLocalName() { return localName(this); }
		public void setBorder(Color color) { }
		public String getText() { return getValue(); }
		public void setText(String text) { setValue(text); }
	}

	public static class Button extends HTMLButtonElementImpl implements DOMElement, com.jniwrapper.win32.ie.dom.HTMLElement {
		public Button(HTMLDocumentImpl doc, String name) { super(doc, name); }
		public void click() { MozDocument.click(this); }
		public String getLocalName() { return localName(this); }
		public void setBorder(Color color) { }
		public String getText() { return getTextContent(); }
		public void setText(String text) { setTextContent(text); }
	}

	/** The value is the selected option's; setting it selects the option with that value. */
	public static class Select extends HTMLSelectElementImpl implements DOMElement, com.jniwrapper.win32.ie.dom.SelectElement {
		public Select(HTMLDocumentImpl doc, String name) { super(doc, name); }
		public String getValue() {
			HTMLCollection options = getOptions();
			for (int i = 0; i < options.getLength(); i++) {
				if (((HTMLOptionElement) options.item(i)).getSelected()) {
					return value((HTMLOptionElement) options.item(i));
				}
			}
			return options.getLength() > 0 && !getMultiple() ? value((HTMLOptionElement) options.item(0)) : "";
		}
		public void setValue(String value) {
			HTMLCollection options = getOptions();
			for (int i = 0; i < options.getLength(); i++) {
				((HTMLOptionElement) options.item(i)).setSelected(value((HTMLOptionElement) options.item(i)).equals(value));
			}
		}
		public Options getOptions() {
			return new Options(super.getOptions());
		}
		public void click() { MozDocument.click(this); }
		public String getLocalName() { return localName(this); }
		public void setBorder(Color color) { }
		public String getText() { return getTextContent(); }
		public void setText(String text) { setTextContent(text); }
	}

	/** The options both as the DOM's collection and as JExplorer's list. */
	public static class Options extends AbstractList<Node> implements HTMLCollection {
		private final HTMLCollection options;
		Options(HTMLCollection options) { this.options = options; }
		public Node get(int index) { return options.item(index); }
		public int size() { return options.getLength(); }
		public int getLength() { return options.getLength(); }
		public Node item(int index) { return options.item(index); }
		public Node namedItem(String name) { return options.namedItem(name); }
	}

	public static class Option extends HTMLOptionElementImpl implements DOMElement, com.jniwrapper.win32.ie.dom.OptionElement {
		public Option(HTMLDocumentImpl doc, String name) { super(doc, name); }
		/** Selects this option; in a single select the others are unselected. */
		public void select() {
			Node n = getParentNode();
			while (n != null && !(n instanceof HTMLSelectElement)) {
				n = n.getParentNode();
			}
			if (n != null && !((HTMLSelectElement) n).getMultiple()) {
				((HTMLSelectElement) n).setSelectedIndex(getIndex());
			} else {
				setSelected(true);
			}
		}
		public void click() { MozDocument.click(this); }
		public String getLocalName() { return localName(this); }
		public void setBorder(Color color) { }
	}

	/** The value is the text until it is set. */
	public static class TextArea extends HTMLTextAreaElementImpl implements DOMElement, com.jniwrapper.win32.ie.dom.HTMLElement {
		private String value;
		public TextArea(HTMLDocumentImpl doc, String name) { super(doc, name); }
		public String getValue() { return value != null ? value : getTextContent(); }
		public void setValue(String value) { this.value = value; }
		public void click() { MozDocument.click(this); }
		public String getLocalName() { return localName(this); }
		public void setBorder(Color color) { }
		public String getText() { return getValue(); }
		public void setText(String text) { setValue(text); }
	}

	public static class Img extends HTMLImageElementImpl implements DOMElement, com.jniwrapper.win32.ie.dom.HTMLElement {
		public Img(HTMLDocumentImpl doc, String name) { super(doc, name); }
		public void click() { MozDocument.click(this); }
		public String getLocalName() { return localName(this); }
		public void setBorder(Color color) { }
		public String getText() { return getTextContent(); }
		public void setText(String text) { setTextContent(text); }
	}

	public static class Anchor extends HTMLAnchorElementImpl implements DOMElement, com.jniwrapper.win32.ie.dom.HTMLElement {
		public Anchor(HTMLDocumentImpl doc, String name) { super(doc, name); }
		public void click() { MozDocument.click(this); }
		public String getLocalName() { return localName(this); }
		public void setBorder(Color color) { }
		public String getText() { return getTextContent(); }
		public void setText(String text) { setTextContent(text); }
	}
}
