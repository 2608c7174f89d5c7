/* Stand-in for the JExplorer API: an Internet Explorer document. */
package com.jniwrapper.win32.ie.dom;

import org.w3c.dom.NodeList;

public interface HTMLDocument {
	NodeList getElementsByTagName(String tagName);
}
