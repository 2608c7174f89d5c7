// Stand-in for the JxBrowser 7 API: a rectangle.
package com.teamdev.jxbrowser.ui;

public interface Rect {
	int x();

	int y();
}
