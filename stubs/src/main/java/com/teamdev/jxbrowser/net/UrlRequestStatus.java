// Stand-in for the JxBrowser 7 API: how a request ended.
package com.teamdev.jxbrowser.net;

public enum UrlRequestStatus {
	URL_REQUEST_STATUS_UNSPECIFIED, URL_REQUEST_STATUS_SUCCESS, URL_REQUEST_STATUS_CANCELED, URL_REQUEST_STATUS_FAILED
}
