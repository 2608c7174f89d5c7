// Stand-in for the JxBrowser 7 API: the DOM: one object per node, parsed with jsoup; elements typed by tag, and events dispatched through capture, target and bubble phases.
package com.teamdev.jxbrowser.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Comment;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.TextNode;

import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.DomKeyCode;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.dom.FormElement;
import com.teamdev.jxbrowser.dom.InputElement;
import com.teamdev.jxbrowser.dom.Node;
import com.teamdev.jxbrowser.dom.NodeType;
import com.teamdev.jxbrowser.dom.OptionElement;
import com.teamdev.jxbrowser.dom.SelectElement;
import com.teamdev.jxbrowser.dom.TextAreaElement;
import com.teamdev.jxbrowser.dom.event.Event;
import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.dom.event.KeyEvent;
import com.teamdev.jxbrowser.dom.event.MouseEvent;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.frame.Frame;

public class DomNode implements Node {
	private record Listener(String type, Observer<Event> observer, boolean capture) {
	}

	final NodeType type;
	final String name, text;
	DomNode parent;
	Doc doc;
	final List<Node> kids = new ArrayList<>();
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();

	DomNode(NodeType type, String name, String text) {
		this.type = type;
		this.name = name;
		this.text = text;
	}

	/** Parses a page into the document of a frame. */
	static Doc parse(FrameImpl frame, byte[] html, String url) throws IOException {
		org.jsoup.nodes.Document j = Jsoup.parse(new ByteArrayInputStream(html), null, url);
		Doc d = new Doc(frame, url, j.title(), j.outerHtml());
		d.adopt(j);
		return d;
	}

	void adopt(org.jsoup.nodes.Node from) {
		for (org.jsoup.nodes.Node n : from.childNodes()) {
			DomNode x;
			if (n instanceof org.jsoup.nodes.Element e) {
				El el = El.of(e.normalName());
				for (Attribute a : e.attributes())
					el.attrs.put(a.getKey(), a.getValue());
				x = el;
			} else if (n instanceof TextNode t)
				x = new DomNode(NodeType.TEXT_NODE, "#text", t.getWholeText());
			else if (n instanceof DataNode t)
				x = new DomNode(NodeType.TEXT_NODE, "#text", t.getWholeData());
			else if (n instanceof Comment c)
				x = new DomNode(NodeType.COMMENT_NODE, "#comment", c.getData());
			else
				continue;
			x.doc = doc;
			x.parent = this;
			kids.add(x);
			x.adopt(n);
		}
	}

	public List<Node> children() {
		return Collections.unmodifiableList(kids);
	}

	public Document document() {
		return doc;
	}

	public String nodeName() {
		return name;
	}

	public String nodeValue() {
		return text;
	}

	public Optional<Node> parent() {
		return Optional.ofNullable(parent);
	}

	public String textContent() {
		if (text != null)
			return type == NodeType.TEXT_NODE ? text : "";
		StringBuilder b = new StringBuilder();
		for (Node k : kids)
			b.append(k.textContent());
		return b.toString();
	}

	public NodeType type() {
		return type;
	}

	public String xPath() {
		if (parent == null)
			return "";
		int n = 0, i = 0;
		for (Node s : parent.kids) {
			if (s.nodeName().equals(name))
				n++;
			if (s == this)
				i = n;
		}
		String step = type == NodeType.ELEMENT_NODE ? name.toLowerCase() : type == NodeType.TEXT_NODE ? "text()" : "comment()";
		return parent.xPath() + "/" + step + (n > 1 ? "[" + i + "]" : "");
	}

	/** The nearest element of this tag, from this node up. */
	El closest(String tag) {
		for (DomNode n = this; n != null; n = n.parent)
			if (n.name.equals(tag))
				return (El) n;
		return null;
	}

	public void addEventListener(EventType type, Observer<Event> listener, boolean useCapture) {
		Listener l = new Listener(type.value(), listener, useCapture);
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public void removeEventListener(EventType type, Observer<Event> listener, boolean useCapture) {
		listeners.remove(new Listener(type.value(), listener, useCapture));
	}

	/** True when a listener for the type is on this node (a test waits for the recorder to attach them). */
	public boolean hasEventListener(EventType type) {
		return listeners.stream().anyMatch(l -> l.type.equals(type.value()));
	}

	/** Runs the capture phase from the document down, the listeners of the target, the bubble phase up, and then the browser's default action. */
	public boolean dispatch(Event event) {
		DomEvent e = (DomEvent) event;
		e.target = this;
		List<DomNode> path = new ArrayList<>();
		for (DomNode n = parent; n != null; n = n.parent)
			path.add(0, n);
		for (DomNode n : path)
			n.fire(e, true, false);
		fire(e, false, true);
		String t = e.type.value();
		if (!t.equals("focus") && !t.equals("blur"))
			for (int i = path.size() - 1; i >= 0; i--)
				path.get(i).fire(e, false, false);
		e.current = null;
		// The browser's default action runs after every dispatch, whatever the listeners did,
		// whereas a browser skips it when a cancelable event is canceled.
		doc.frame.browser.act(e);
		// Always reports true here; the engine's dispatch returns false when a listener cancels a
		// cancelable event.
		return true;
	}

	private void fire(DomEvent e, boolean capture, boolean atTarget) {
		for (Listener l : listeners) {
			if (l.type.equals(e.type.value()) && (atTarget || l.capture == capture)) {
				e.current = this;
				try {
					l.observer.on(e);
				} catch (RuntimeException x) {
					x.printStackTrace();
				}
			}
		}
	}

	public static class Doc extends DomNode implements Document {
		final FrameImpl frame;
		final String url, title, html;

		Doc(FrameImpl frame, String url, String title, String html) {
			super(NodeType.DOCUMENT_NODE, "#document", null);
			this.frame = frame;
			this.url = url;
			this.title = title;
			this.html = html;
			doc = this;
		}

		public Optional<Element> documentElement() {
			return kids.stream().filter(k -> k instanceof El).map(k -> (Element) k).findFirst();
		}

		public Frame frame() {
			return frame;
		}

		public Event createEvent(EventType type) {
			return new DomEvent(type);
		}

		public MouseEvent createMouseEvent(EventType type, MouseEvent.Button button, int clickCount, int x, int y) {
			return new DomEvent.Mouse(type, button, clickCount, new Box(x, y, 0, 0));
		}

		public KeyEvent createKeyEvent(EventType type, DomKeyCode keyCode) {
			return new DomEvent.Key(type, keyCode);
		}
	}

	public static class El extends DomNode implements Element {
		final Map<String, String> attrs = new LinkedHashMap<>();

		El(String tag) {
			super(NodeType.ELEMENT_NODE, tag.toUpperCase(), null);
		}

		static El of(String tag) {
			switch (tag) {
			case "input":
				return new Input();
			case "textarea":
				return new TextArea();
			case "select":
				return new Select();
			case "option":
				return new Option();
			case "form":
				return new Form();
			default:
				return new El(tag);
			}
		}

		public String attributeValue(String name) {
			return attrs.getOrDefault(name, "");
		}

		public Map<String, String> attributes() {
			return new LinkedHashMap<>(attrs);
		}

		public List<Element> findElementsByTagName(String tagName) {
			List<Element> found = new ArrayList<>();
			for (Node k : kids) {
				if (k instanceof El e) {
					if (e.name.equalsIgnoreCase(tagName))
						found.add(e);
					found.addAll(e.findElementsByTagName(tagName));
				}
			}
			return found;
		}

		public String innerText() {
			// Collapses every whitespace run to one space and ignores layout and CSS, unlike a
			// browser's innerText, which keeps line breaks and drops hidden text.
			return textContent().replaceAll("\\s+", " ").trim();
		}

		@Override
		public String toString() {
			return "<" + name.toLowerCase() + attrs + ">";
		}
	}

	public static class Input extends El implements InputElement {
		private String value;
		/** The chosen file's path, which a form sends; the value shows C:\fakepath\ and its name, as the engine's does. */
		String file;

		Input() {
			super("input");
		}

		public String value() {
			return value != null ? value : attributeValue("value");
		}

		public void value(String value) {
			this.value = value;
		}
	}

	public static class TextArea extends El implements TextAreaElement {
		private String value;

		TextArea() {
			super("textarea");
		}

		public String value() {
			return value != null ? value : textContent();
		}

		public void value(String value) {
			this.value = value;
		}
	}

	public static class Select extends El implements SelectElement {
		Select() {
			super("select");
		}

		public boolean isMultiple() {
			return attrs.containsKey("multiple");
		}

		public List<OptionElement> options() {
			List<OptionElement> options = new ArrayList<>();
			for (Element e : findElementsByTagName("option"))
				options.add((OptionElement) e);
			return options;
		}

		/** The value of the first selected option; with none selected, of the first option unless multiple. */
		public String value() {
			List<OptionElement> options = options();
			// The first option marked selected wins here, while in a single select a browser keeps
			// only the last one so marked.
			for (OptionElement o : options)
				if (o.isSelected())
					return ((Option) o).value();
			// With nothing selected, a browser picks the first option that is not disabled; here
			// the first option is taken even when disabled.
			return options.isEmpty() || isMultiple() ? "" : ((Option) options.get(0)).value();
		}
	}

	public static class Option extends El implements OptionElement {
		private Boolean selected;

		Option() {
			super("option");
		}

		String value() {
			return attrs.containsKey("value") ? attrs.get("value") : innerText();
		}

		public boolean isSelected() {
			// The option a single select shows by default reads as unselected here, while a
			// browser reports it as selected.
			return selected != null ? selected : attrs.containsKey("selected");
		}

		/** Selects this option; in a select that is not multiple the others are unselected. */
		public void select() {
			El s = closest("SELECT");
			if (s instanceof Select sel && !sel.isMultiple())
				for (OptionElement o : sel.options())
					((Option) o).selected = false;
			selected = true;
		}
	}

	public static class Form extends El implements FormElement {
		Form() {
			super("form");
		}
	}
}
