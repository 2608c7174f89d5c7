// Stand-in for the JxBrowser 7 API: asks whether a navigation may start.
package com.teamdev.jxbrowser.navigation.callback;

import com.teamdev.jxbrowser.internal.Reply;

public interface StartNavigationCallback {
	Response on(Params params);

	interface Params {
		boolean isMainFrame();

		String url();
	}

	interface Response {
		static Response start() {
			return new Reply("start", null);
		}
	}
}
