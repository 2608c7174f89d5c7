// Stand-in for the JxBrowser 7 API: one request; its id stays the same through all the callbacks and events of the request.
package com.teamdev.jxbrowser.net;

import java.util.Optional;

import com.teamdev.jxbrowser.browser.Browser;

public interface UrlRequest {
	Optional<Browser> browser();

	Object id();

	String method();

	String url();
}
