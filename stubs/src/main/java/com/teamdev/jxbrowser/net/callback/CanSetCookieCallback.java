// Stand-in for the JxBrowser 7 API: asks whether a cookie may be stored.
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.internal.Reply;

public interface CanSetCookieCallback {
	Response on(Params params);

	interface Params {
	}

	interface Response {
		static Response can() {
			return new Reply("can", null);
		}
	}
}
