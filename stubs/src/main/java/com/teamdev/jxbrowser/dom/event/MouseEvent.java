// Stand-in for the JxBrowser 7 API: a mouse event.
package com.teamdev.jxbrowser.dom.event;

import com.teamdev.jxbrowser.ui.Point;

public interface MouseEvent extends Event {
	Button button();

	int clickCount();

	Point clientLocation();

	enum Button {
		LEFT, MIDDLE, RIGHT
	}
}
