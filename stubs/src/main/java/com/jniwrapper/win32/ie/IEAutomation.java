/* Stand-in for the JExplorer API: a separate Internet Explorer; pages are loaded and parsed as by the JxBrowser 2 stand-in. */
package com.jniwrapper.win32.ie;

import com.jniwrapper.win32.ie.dom.HTMLDocument;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.BrowserFactory;
import com.teamdev.jxbrowser.BrowserType;

public class IEAutomation implements WebBrowser {
	private final Browser browser = BrowserFactory.createBrowser(BrowserType.IE);
	private boolean visible;

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public HTMLDocument getDocument() {
		return (HTMLDocument) browser.getDocument();
	}

	public void waitReady() {
		browser.waitReady();
	}

	public void navigate(String url) {
		browser.navigate(url);
	}

	public void close() {
		browser.dispose();
	}
}
