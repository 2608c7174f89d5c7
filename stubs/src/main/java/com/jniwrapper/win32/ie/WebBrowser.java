/* Stand-in for the JExplorer API: an Internet Explorer browser. */
package com.jniwrapper.win32.ie;

import com.jniwrapper.win32.ie.dom.HTMLDocument;

public interface WebBrowser {
	HTMLDocument getDocument();

	void waitReady();

	void navigate(String url);

	void close();
}
