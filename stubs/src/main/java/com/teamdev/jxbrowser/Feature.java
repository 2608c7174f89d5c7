/* Stand-in for the JxBrowser 2 API: browser features that can be switched on or off. */
package com.teamdev.jxbrowser;

public enum Feature {
	JAVASCRIPT, DOWNLOAD_IMAGES, PLUGINS
}
