/* Stand-in for the JxBrowser 1 API: observer of HTTP requests and responses. */
package com.teamdev.jxbrowser1.event;

public interface HttpObserver {
	void onRequest(HttpRequest request);

	void onResponse(HttpResponse response);
}
