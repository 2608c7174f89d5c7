// Stand-in for the JxBrowser 7 API: a point.
package com.teamdev.jxbrowser.ui;

public interface Point {
	int x();

	int y();
}
