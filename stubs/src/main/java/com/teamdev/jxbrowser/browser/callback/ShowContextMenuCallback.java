// Stand-in for the JxBrowser 7 API: asks to show the context menu (right mouse button pressed).
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.ui.Point;

public interface ShowContextMenuCallback {
	void on(Params params, Action tell);

	interface Params {
		Browser browser();

		Point location();
	}

	interface Action {
		void close();
	}
}
