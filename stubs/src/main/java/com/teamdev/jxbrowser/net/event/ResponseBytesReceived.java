// Stand-in for the JxBrowser 7 API: bytes of a response body.
package com.teamdev.jxbrowser.net.event;

import com.teamdev.jxbrowser.net.UrlRequest;

public interface ResponseBytesReceived {
	byte[] data();

	UrlRequest urlRequest();
}
