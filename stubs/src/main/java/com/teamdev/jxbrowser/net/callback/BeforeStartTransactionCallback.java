// Stand-in for the JxBrowser 7 API: called before the request headers are sent; override replaces them.
package com.teamdev.jxbrowser.net.callback;

import java.util.List;

import com.teamdev.jxbrowser.internal.Reply;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.UrlRequest;

public interface BeforeStartTransactionCallback {
	Response on(Params params);

	interface Params {
		List<HttpHeader> httpHeaders();

		UrlRequest urlRequest();
	}

	interface Response {
		static Response override(List<HttpHeader> headers) {
			return new Reply("override", headers);
		}

		static Response proceed() {
			return new Reply("proceed", null);
		}
	}
}
