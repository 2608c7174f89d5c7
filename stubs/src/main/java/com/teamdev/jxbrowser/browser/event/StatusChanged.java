// Stand-in for the JxBrowser 7 API: the status text changed.
package com.teamdev.jxbrowser.browser.event;

public interface StatusChanged {
	String statusText();
}
