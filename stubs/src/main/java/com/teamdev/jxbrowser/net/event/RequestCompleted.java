// Stand-in for the JxBrowser 7 API: a request has ended.
package com.teamdev.jxbrowser.net.event;

import com.teamdev.jxbrowser.net.NetError;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.UrlRequestStatus;

public interface RequestCompleted {
	NetError errorCode();

	int responseCode();

	UrlRequestStatus status();

	UrlRequest urlRequest();
}
