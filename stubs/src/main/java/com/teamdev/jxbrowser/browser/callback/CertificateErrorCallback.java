// Stand-in for the JxBrowser 7 API: called when the certificate of a page is not trusted.
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.net.NetError;

public interface CertificateErrorCallback {
	void on(Params params, Action tell);

	interface Params {
		Object certificate();

		NetError error();

		String url();
	}

	interface Action {
		void allow();
	}
}
