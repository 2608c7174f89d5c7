// Stand-in for the JxBrowser 7 API: called for the certificate of each HTTPS request.
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.internal.Reply;

public interface VerifyCertificateCallback {
	Response on(Params params);

	interface Params {
	}

	interface Response {
		static Response defaultAction() {
			return new Reply("default", null);
		}
	}
}
