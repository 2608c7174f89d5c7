// Stand-in for the JxBrowser 7 API: a navigation has started.
package com.teamdev.jxbrowser.navigation.event;

public interface NavigationStarted {
	boolean isInMainFrame();

	boolean isSameDocument();

	String url();
}
