// Stand-in for the JxBrowser 7 API: a navigation has committed its document.
package com.teamdev.jxbrowser.navigation.event;

import com.teamdev.jxbrowser.frame.Frame;

public interface NavigationFinished {
	Frame frame();

	boolean isErrorPage();

	boolean isInMainFrame();

	String url();
}
