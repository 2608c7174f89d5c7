// Stand-in for the JxBrowser 7 API: asks whether cookies may be sent.
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.internal.Reply;

public interface CanGetCookiesCallback {
	Response on(Params params);

	interface Params {
	}

	interface Response {
		static Response can() {
			return new Reply("can", null);
		}
	}
}
