/* Stand-in for the JxBrowser 2 API: makes browsers; Mozilla browsers report their HTTP traffic to the XPCOM observers. */
package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.mozilla.MozillaBrowser;

public class BrowserFactory {
	public static Browser createBrowser(BrowserType type) {
		return type == BrowserType.Mozilla ? new MozillaBrowser() : new Browser(type);
	}
}
