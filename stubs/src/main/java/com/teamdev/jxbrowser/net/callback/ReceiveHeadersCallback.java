// Stand-in for the JxBrowser 7 API: called when the response headers arrive.
package com.teamdev.jxbrowser.net.callback;

import java.util.List;

import com.teamdev.jxbrowser.internal.Reply;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.UrlRequest;

public interface ReceiveHeadersCallback {
	Response on(Params params);

	interface Params {
		List<HttpHeader> httpHeaders();

		int responseCode();

		String statusLine();

		UrlRequest urlRequest();
	}

	interface Response {
		static Response proceed() {
			return new Reply("proceed", null);
		}
	}
}
