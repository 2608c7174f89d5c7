/* Stand-in for the JxBrowser 2 API: engine kinds a browser is made for. */
package com.teamdev.jxbrowser;

public enum BrowserType {
	IE, Mozilla, Safari
}
