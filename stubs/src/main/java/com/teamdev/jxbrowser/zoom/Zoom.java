// Stand-in for the JxBrowser 7 API: the zoom of a browser.
package com.teamdev.jxbrowser.zoom;

public interface Zoom {
	void in();

	ZoomLevel level();

	void out();
}
