/* Stand-in for the JxBrowser 2 API: a navigation starts. */
package com.teamdev.jxbrowser.events;

import com.teamdev.jxbrowser.Browser;

public class NavigationEvent {
	private final Browser browser;
	private final String url;

	public NavigationEvent(Browser browser, String url) {
		this.browser = browser;
		this.url = url;
	}

	public Browser getBrowser() {
		return browser;
	}

	public String getUrl() {
		return url;
	}
}
