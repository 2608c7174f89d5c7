// Stand-in for the JxBrowser 7 API: the developer tools of a browser.
package com.teamdev.jxbrowser.devtools;

public interface DevTools {
	void show();
}
