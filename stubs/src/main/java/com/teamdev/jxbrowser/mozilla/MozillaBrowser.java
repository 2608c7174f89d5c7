/* Stand-in for the JxBrowser 2 API: the Mozilla browser; its HTTP requests go through XPCOM channels seen by the observers. */
package com.teamdev.jxbrowser.mozilla;

import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.BrowserType;

public class MozillaBrowser extends Browser {
	public MozillaBrowser() {
		super(BrowserType.Mozilla);
	}

	/** Post data and load flags are not used. */
	public void navigate(String url, String postData, long flags) {
		navigate(url);
	}
}
