/* Stand-in for the JxBrowser 2 API: a browser's HTML document; the document is a MozDocument. */
package com.teamdev.jxbrowser.dom;

import org.w3c.dom.html.HTMLDocument;

public interface DOMDocument extends HTMLDocument {
}
