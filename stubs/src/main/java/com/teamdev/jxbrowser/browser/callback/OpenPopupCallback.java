// Stand-in for the JxBrowser 7 API: called with the browser of a new popup.
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.internal.Reply;
import com.teamdev.jxbrowser.ui.Rect;

public interface OpenPopupCallback {
	Response on(Params params);

	interface Params {
		Rect initialBounds();

		Browser popupBrowser();
	}

	interface Response {
		static Response proceed() {
			return new Reply("proceed", null);
		}
	}
}
