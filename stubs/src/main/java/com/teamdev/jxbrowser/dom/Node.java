// Stand-in for the JxBrowser 7 API: a DOM node; one object per node, and an event target.
package com.teamdev.jxbrowser.dom;

import java.util.List;
import java.util.Optional;

import com.teamdev.jxbrowser.dom.event.EventTarget;

public interface Node extends EventTarget {
	List<Node> children();

	Document document();

	String nodeName();

	String nodeValue();

	Optional<Node> parent();

	String textContent();

	NodeType type();

	String xPath();
}
