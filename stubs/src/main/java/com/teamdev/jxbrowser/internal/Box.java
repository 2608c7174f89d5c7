// Stand-in for the JxBrowser 7 API: a point, rectangle or size.
package com.teamdev.jxbrowser.internal;

import com.teamdev.jxbrowser.ui.Point;
import com.teamdev.jxbrowser.ui.Rect;
import com.teamdev.jxbrowser.ui.Size;

public record Box(int x, int y, int width, int height) implements Point, Rect, Size {
	public boolean isEmpty() {
		return width <= 0 || height <= 0;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
