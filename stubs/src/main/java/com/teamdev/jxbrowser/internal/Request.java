// Stand-in for the JxBrowser 7 API: a request of a browser, and the form body a submitted form sends.
package com.teamdev.jxbrowser.internal;

import java.util.List;
import java.util.Optional;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.net.FormData;
import com.teamdev.jxbrowser.net.UrlRequest;

public record Request(Optional<Browser> browser, Object id, String method, String url) implements UrlRequest {
	public record Form(List<FormData.Pair> data) implements FormData {
	}

	public record Pair(String key, String value) implements FormData.Pair {
	}
}
