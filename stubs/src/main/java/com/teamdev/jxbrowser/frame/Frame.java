// Stand-in for the JxBrowser 7 API: a frame of a browser and its document. There is no JavaScript engine: "window" gives the map-backed window object of the document, other scripts are kept and give null.
package com.teamdev.jxbrowser.frame;

import java.util.Optional;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.dom.Document;

public interface Frame {
	Browser browser();

	Optional<Document> document();

	<T> T executeJavaScript(String script);

	boolean isMain();
}
