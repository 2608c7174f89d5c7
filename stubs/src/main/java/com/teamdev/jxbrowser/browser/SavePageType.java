// Stand-in for the JxBrowser 7 API: how a page is saved.
package com.teamdev.jxbrowser.browser;

public enum SavePageType {
	COMPLETE_HTML
}
