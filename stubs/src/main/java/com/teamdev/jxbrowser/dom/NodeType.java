// Stand-in for the JxBrowser 7 API: kinds of DOM nodes.
package com.teamdev.jxbrowser.dom;

public enum NodeType {
	ELEMENT_NODE, TEXT_NODE, COMMENT_NODE, DOCUMENT_NODE
}
