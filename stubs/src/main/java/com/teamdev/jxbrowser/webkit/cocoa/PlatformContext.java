/* Stand-in for the JxBrowser 2 API: the platform the browser runs on. */
package com.teamdev.jxbrowser.webkit.cocoa;

public class PlatformContext {
	public static boolean isLinux() {
		return System.getProperty("os.name").toLowerCase().contains("linux");
	}
}
