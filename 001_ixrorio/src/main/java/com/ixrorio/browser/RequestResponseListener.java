/*
 * Turns each HTTP request and response the embedded browser reports into a plain-text block with
 * CRLF line ends and passes it to Utils.addHeader, so blocks pile up there in callback order.
 * Requests show the method, any POST body and every header; responses show status code, status
 * text and headers.
 */
package com.ixrorio.browser;

import com.teamdev.jxbrowser1.event.HttpObserver;
import com.teamdev.jxbrowser1.event.HttpRequest;
import com.teamdev.jxbrowser1.event.HttpResponse;

import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RequestResponseListener implements HttpObserver {

	FileWriter file;
	Set<String> urls;

	public RequestResponseListener() {
		this.urls = new HashSet<String>();
	}

	/**
	 * For POST the body follows the method on the same line; other methods leave only the method
	 * and a trailing space.
	 */
	public void onRequest(HttpRequest request) {
		StringBuffer sb = new StringBuffer();
		sb.append("------------- Request ------------------------- \r\n");
		sb.append(request.getMethod() + " ");
		if ("POST".equalsIgnoreCase(request.getMethod())) {
			sb.append(request.getPOSTData());
		}
		sb.append("\r\n");
		Map<String, String> map = request.getHeaders();
		Set<String> keys = map.keySet();
		for (String key : keys) {
			sb.append(key + ":" + map.get(key) + "\r\n");
		}
		sb.append("---------------------------------------------\r\n");
		Utils.addHeader(sb.toString());
	}

	public void onResponse(HttpResponse response) {
		StringBuffer sb = new StringBuffer();
		sb.append("*********************** Response *************************\r\n");
		sb.append(response.getStatus() + " " + response.getStatusText() + "\r\n");
		Map<String, String> map = response.getHeaders();
		Set<String> keys = map.keySet();
		for (String key : keys) {
			sb.append(key + ":" + map.get(key) + "\r\n");
		}
		sb.append("******************************************************\r\n");
		Utils.addHeader(sb.toString());
	}

	/**
	 * Builds a request line and a Host line from the Referer header: a GET whose Referer has host
	 * h and path /a gives "GET /a" then "Host:h"; a POST adds "?" and the body after the path.
	 */
	private String getMethodString(HttpRequest request) {
		String method = request.getMethod();
		String referer = request.getHeader("Referer");
		String host = null;
		String path = null;
		String postData = null;
		try {
			URL url = new URL(referer);
			host = url.getHost();
			path = url.getPath();
		} catch (MalformedURLException e1) {
			Utils.scriptLog.stackTraceLog("RequestResponseListener","getMethodString","","","Exception: ",e1);
		}
		// When parsing fails, the scheme word is cut off and the rest splits at its first "/" into
		// host and path.
		if (null == host || null == path) {
			int indexOf = 0;
			String UrlWithoutScheme = null;
			if (referer.startsWith("https")) {
				UrlWithoutScheme = referer.substring("https".length());
			} else {
				UrlWithoutScheme = referer.substring("http".length());
			}
			indexOf = UrlWithoutScheme.indexOf("/");
			host = UrlWithoutScheme.substring(0, indexOf);
			path = UrlWithoutScheme.substring(indexOf);
		}

		if ("POST".equalsIgnoreCase(method)) {
			postData = request.getPOSTData();
		}
		StringBuffer sb = new StringBuffer();
		sb.append(method.toString() + " " + path + (null != postData ? ("?" + postData) : "") + "\r\n");
		sb.append("Host:" + host + "\r\n");
		return sb.toString();
	}

	/**
	 * Flushes before closing; an IOException from either step is only logged.
	 */
	public void closeFile() {

		try {
			file.flush();
			file.close();
		} catch (IOException e) {
			Utils.scriptLog.stackTraceLog("RequestResponseListener","closeFile","","","Exception: ",e);
		}
	}
}
