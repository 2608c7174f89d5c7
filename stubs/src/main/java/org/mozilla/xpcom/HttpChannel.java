/*
 * Stand-in for the JavaXPCOM API: an HTTP channel of the embedded Mozilla. open() tells the
 * observers http-on-modify-request before it sends the request and http-on-examine-response when
 * the response headers are in, then passes the body through the channel's stream listener (which
 * an nsITraceableChannel user may have put in front) to the browser.
 */
package org.mozilla.xpcom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import org.mozilla.interfaces.*;

public class HttpChannel extends Components.Supports implements nsIHttpChannel, nsIHttpChannelInternal, nsIUploadChannel, nsITraceableChannel, nsIRequest {
	/** Bodies of successful GET responses by URL; CacheService clears it. */
	public static final Map<String, byte[]> cache = new ConcurrentHashMap<>();
	private final URL url;
	private final String method;
	private final byte[] body;
	public final Map<String, String> requestHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private int status;
	private String statusText = "";
	private Map<String, List<String>> responseHeaders = Map.of();
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private nsIStreamListener listener = new Sink();

	public HttpChannel(URL url, String method, byte[] body) {
		this.url = url;
		this.method = method;
		this.body = body;
	}

	/** Makes the exchange; observed says whether the observers are told. Returns the body. */
	public byte[] open(Proxy proxy, boolean observed) throws IOException {
		if (observed) {
			Mozilla.notifyObservers(this, "http-on-modify-request");
		}
		HttpURLConnection c = (HttpURLConnection) url.openConnection(proxy);
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod(method);
		requestHeaders.forEach(c::setRequestProperty);
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		status = c.getResponseCode();
		statusText = c.getResponseMessage();
		responseHeaders = c.getHeaderFields();
		byte[] data;
		try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
			data = in == null ? new byte[0] : in.readAllBytes();
		}
		if (observed) {
			Mozilla.notifyObservers(this, "http-on-examine-response");
		}
		listener.onStartRequest(this, null);
		if (data.length > 0) {
			listener.onDataAvailable(this, null, new Components.ByteStream(data), 0, data.length);
		}
		listener.onStopRequest(this, null, 0);
		if (status == 200 && "GET".equals(method)) {
			cache.put(url.toString(), received.toByteArray());
		}
		return received.toByteArray();
	}

	/** A response header, or null when the response has none. */
	public String header(String name) {
		for (Map.Entry<String, List<String>> e : responseHeaders.entrySet()) {
			if (name.equalsIgnoreCase(e.getKey())) {
				return String.join(name.equalsIgnoreCase("Set-Cookie") ? "\n" : ", ", e.getValue());
			}
		}
		return null;
	}

	public nsISupports getNotificationCallbacks() {
		return this;
	}

	public String getRequestMethod() {
		return method;
	}

	public String getRequestHeader(String name) {
		String value = requestHeaders.get(name);
		if (value == null) {
			throw new XPCOMException("No request header " + name + " (0x80040111)");
		}
		return value;
	}

	public void setRequestHeader(String name, String value, boolean merge) {
		requestHeaders.merge(name, value, (old, add) -> merge ? old + ", " + add : add);
	}

	public nsIURI getURI() {
		return new Components.URI(url);
	}

	public long getResponseStatus() {
		return status;
	}

	public String getResponseStatusText() {
		return statusText;
	}

	public String getResponseHeader(String name) {
		String value = header(name);
		if (value == null) {
			throw new XPCOMException("No response header " + name + " (0x80040111)");
		}
		return value;
	}

	public void getRequestVersion(long[] major, long[] minor) {
		major[0] = 1;
		minor[0] = 1;
	}

	/** As in Mozilla, the upload stream carries its own header block before the body. */
	public nsIInputStream getUploadStream() {
		if (body == null) {
			return null;
		}
		byte[] head = ("Content-Type: " + requestHeaders.get("Content-Type") + "\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
		byte[] all = new byte[head.length + body.length];
		System.arraycopy(head, 0, all, 0, head.length);
		System.arraycopy(body, 0, all, head.length, body.length);
		return new Components.ByteStream(all);
	}

	public nsIStreamListener setNewListener(nsIStreamListener newListener) {
		nsIStreamListener old = listener;
		listener = newListener;
		return old;
	}

	public String getName() {
		return url.toString();
	}

	/** The browser's own listener: it keeps the body. */
	private class Sink extends Components.Supports implements nsIStreamListener {
		public void onStartRequest(nsIRequest request, nsISupports context) {
		}

		public void onStopRequest(nsIRequest request, nsISupports context, long status) {
		}

		public void onDataAvailable(nsIRequest request, nsISupports context, nsIInputStream stream, long offset, long count) {
			received.writeBytes(((Components.ByteStream) stream).read(count));
		}
	}
}
