// Stand-in for the JxBrowser 7 API: called before a request starts.
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.internal.Reply;
import com.teamdev.jxbrowser.net.UrlRequest;

public interface BeforeUrlRequestCallback {
	Response on(Params params);

	interface Params {
		UrlRequest urlRequest();
	}

	interface Response {
		static Response proceed() {
			return new Reply("proceed", null);
		}
	}
}
