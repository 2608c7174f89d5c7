// Stand-in for the JxBrowser 7 API: fired once when a browser is closed.
package com.teamdev.jxbrowser.browser.event;

public interface BrowserClosed {
}
