// Stand-in for the JxBrowser 7 API: a zoom level.
package com.teamdev.jxbrowser.zoom;

public interface ZoomLevel {
	double value();
}
