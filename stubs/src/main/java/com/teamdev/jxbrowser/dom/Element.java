// Stand-in for the JxBrowser 7 API: an element node; a missing attribute reads as "".
package com.teamdev.jxbrowser.dom;

import java.util.List;
import java.util.Map;

public interface Element extends Node {
	String attributeValue(String name);

	Map<String, String> attributes();

	List<Element> findElementsByTagName(String tagName);

	String innerText();
}
