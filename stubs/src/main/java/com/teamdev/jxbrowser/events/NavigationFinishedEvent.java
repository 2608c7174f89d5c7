/* Stand-in for the JxBrowser 2 API: a navigation has finished. */
package com.teamdev.jxbrowser.events;

import com.teamdev.jxbrowser.Browser;

public class NavigationFinishedEvent extends NavigationEvent {
	public NavigationFinishedEvent(Browser browser, String url) {
		super(browser, url);
	}
}
