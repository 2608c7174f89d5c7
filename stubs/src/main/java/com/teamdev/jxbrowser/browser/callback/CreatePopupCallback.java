// Stand-in for the JxBrowser 7 API: asks whether a popup may be created.
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.internal.Reply;

public interface CreatePopupCallback {
	Response on(Params params);

	interface Params {
	}

	interface Response {
		static Response create() {
			return new Reply("create", null);
		}
	}
}
