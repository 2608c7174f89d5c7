/* Stand-in for the JxBrowser 2 API: an element of a browser's DOM; the nodes come from MozDocument. */
package com.teamdev.jxbrowser.dom;

import org.w3c.dom.Element;
import org.w3c.dom.events.EventTarget;

public interface DOMElement extends Element, EventTarget {
	void click();
}
