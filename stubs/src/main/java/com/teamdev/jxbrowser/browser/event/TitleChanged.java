// Stand-in for the JxBrowser 7 API: the title of the page changed.
package com.teamdev.jxbrowser.browser.event;

import com.teamdev.jxbrowser.browser.Browser;

public interface TitleChanged {
	Browser browser();

	String title();
}
