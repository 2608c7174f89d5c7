/* Stand-in for the JxBrowser 2 API: the page title changed. */
package com.teamdev.jxbrowser.events;

import com.teamdev.jxbrowser.Browser;

public class TitleChangedEvent {
	private final Browser browser;
	private final String title;

	public TitleChangedEvent(Browser browser, String title) {
		this.browser = browser;
		this.title = title;
	}

	public Browser getBrowser() {
		return browser;
	}

	public String getTitle() {
		return title;
	}
}
