// Stand-in for the JxBrowser 7 API: gives the style sheet to add to each new document.
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.internal.Reply;

public interface InjectCssCallback {
	Response on(Params params);

	interface Params {
	}

	interface Response {
		static Response inject(String css) {
			return new Reply("inject", css);
		}
	}
}
