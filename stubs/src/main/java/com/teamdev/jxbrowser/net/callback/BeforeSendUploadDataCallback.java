// Stand-in for the JxBrowser 7 API: called before the body of a request is sent.
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.internal.Reply;
import com.teamdev.jxbrowser.net.UploadData;
import com.teamdev.jxbrowser.net.UrlRequest;

public interface BeforeSendUploadDataCallback {
	Response on(Params params);

	interface Params {
		UploadData uploadData();

		UrlRequest urlRequest();
	}

	interface Response {
		static Response proceed() {
			return new Reply("proceed", null);
		}
	}
}
