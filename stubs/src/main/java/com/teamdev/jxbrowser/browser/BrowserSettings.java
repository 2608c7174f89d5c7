// Stand-in for the JxBrowser 7 API: the switches of one browser.
package com.teamdev.jxbrowser.browser;

public interface BrowserSettings {
	void disableImages();

	void disableJavaScript();

	void disablePlugins();

	void enableImages();

	void enableJavaScript();

	void enablePlugins();
}
