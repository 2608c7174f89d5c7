// Stand-in for the JxBrowser 7 API: an engine: its browsers, cookies and callbacks, and the network that fetches over HTTP (java.net.http) or from file: URLs, calling the network callbacks and firing the events of each request in order.
package com.teamdev.jxbrowser.internal;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.CertificateErrorCallback;
import com.teamdev.jxbrowser.cookie.Cookie;
import com.teamdev.jxbrowser.cookie.CookieStore;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.event.EngineClosed;
import com.teamdev.jxbrowser.net.FormData;
import com.teamdev.jxbrowser.net.HttpCache;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.NetError;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.net.UploadData;
import com.teamdev.jxbrowser.net.UrlRequestStatus;
import com.teamdev.jxbrowser.net.callback.AuthenticateCallback;
import com.teamdev.jxbrowser.net.callback.BeforeSendUploadDataCallback;
import com.teamdev.jxbrowser.net.callback.BeforeStartTransactionCallback;
import com.teamdev.jxbrowser.net.callback.BeforeUrlRequestCallback;
import com.teamdev.jxbrowser.net.callback.CanGetCookiesCallback;
import com.teamdev.jxbrowser.net.callback.CanSetCookieCallback;
import com.teamdev.jxbrowser.net.callback.ReceiveHeadersCallback;
import com.teamdev.jxbrowser.net.callback.VerifyCertificateCallback;
import com.teamdev.jxbrowser.net.event.RequestCompleted;
import com.teamdev.jxbrowser.net.event.ResponseBytesReceived;
import com.teamdev.jxbrowser.net.proxy.CustomProxyConfig;
import com.teamdev.jxbrowser.net.proxy.Proxy;
import com.teamdev.jxbrowser.net.proxy.ProxyConfig;
import com.teamdev.jxbrowser.permission.Permissions;

public class EngineImpl extends Hub implements Engine, Network, Proxy, Permissions, CookieStore, HttpCache {
	/** A fetched page: its final url (after redirects) and body. */
	record Page(String url, byte[] body) {
	}

	private final EngineOptions options;
	final List<BrowserImpl> browsers = new CopyOnWriteArrayList<>();
	private final List<Cookie> cookies = new CopyOnWriteArrayList<>();
	private final AtomicLong ids = new AtomicLong();
	private final HttpClient client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();
	private HttpClient trusting;
	private final Map<String, HttpClient> proxies = new java.util.concurrent.ConcurrentHashMap<>();
	ProxyConfig proxyConfig;

	public EngineImpl(EngineOptions options) {
		this.options = options;
	}

	public void close() {
		for (BrowserImpl b : browsers)
			b.close();
		fire(EngineClosed.class, new Ev(null, null, ""));
	}

	public Browser newBrowser() {
		BrowserImpl b = new BrowserImpl(this);
		browsers.add(b);
		return b;
	}

	public EngineOptions options() {
		return options;
	}

	public CookieStore cookieStore() {
		return this;
	}

	public HttpCache httpCache() {
		return this;
	}

	public Network network() {
		return this;
	}

	public Permissions permissions() {
		return this;
	}

	public Proxy proxy() {
		return this;
	}

	public void config(ProxyConfig config) {
		proxyConfig = config;
	}

	/**
	 * Does nothing here, whereas the engine's clear empties its HTTP cache.
	 */
	public void clear() {
	}

	public void deleteAll() {
		cookies.clear();
	}

	/**
	 * Does nothing; cookies live only in this list, unlike the engine, which saves them to disk.
	 */
	public void persist() {
	}

	public void set(Cookie cookie) {
		cookies.removeIf(c -> c.domain.equals(cookie.domain) && c.name.equals(cookie.name) && c.path.equals(cookie.path));
		cookies.add(cookie);
	}

	/** Fetches a url for a browser as one request per redirect hop; "about:" urls give an empty page without a request. */
	Page fetch(BrowserImpl browser, String url, String method, UploadData body) throws IOException, InterruptedException {
		for (int hop = 0; !url.startsWith("about:"); hop++) {
			Ev e = new Ev(browser, null, url);
			e.request = new Request(Optional.of(browser), ids.incrementAndGet(), method, url);
			BeforeUrlRequestCallback before = callback(BeforeUrlRequestCallback.class);
			if (before != null)
				before.on(e);
			BeforeSendUploadDataCallback upload = callback(BeforeSendUploadDataCallback.class);
			if (body != null && upload != null) {
				e.upload = body;
				// Its answer is ignored, so upload data cannot be overridden here.
				upload.on(e);
			}
			URI uri = URI.create(url);
			List<HttpHeader> headers = new ArrayList<>();
			headers.add(HttpHeader.of("User-Agent", options.userAgent() != null ? options.userAgent() : "Mozilla/5.0 Chrome"));
			if (body instanceof FormData)
				headers.add(HttpHeader.of("Content-Type", "application/x-www-form-urlencoded"));
			else if (body instanceof Request.Multipart)
				headers.add(HttpHeader.of("Content-Type", "multipart/form-data; boundary=" + Request.Multipart.BOUNDARY));
			else if (body instanceof Request.Text)
				headers.add(HttpHeader.of("Content-Type", "text/plain"));
			String sent = cookieHeader(uri);
			if (!sent.isEmpty() && allowed(CanGetCookiesCallback.class))
				headers.add(HttpHeader.of("Cookie", sent));
			e.headers = headers;
			BeforeStartTransactionCallback start = callback(BeforeStartTransactionCallback.class);
			if (start != null && start.on(e) instanceof Reply r && "override".equals(r.kind))
				headers = castHeaders(r.value);
			HttpResponse<byte[]> response;
			try {
				response = "file".equals(uri.getScheme()) ? null : send(browser, e, uri, method, headers, body);
			} catch (IOException x) {
				complete(e, UrlRequestStatus.URL_REQUEST_STATUS_FAILED, NetError.FAILED, 0);
				throw x;
			}
			if (response == null && e.status == UrlRequestStatus.URL_REQUEST_STATUS_CANCELED) {
				complete(e, e.status, NetError.ABORTED, e.code);
				throw new IOException("canceled: " + url);
			}
			byte[] data;
			if (response == null) {
				// A relative "file:dir/page.html" is read from the working folder, as java.net.URL does.
				Path file = uri.isOpaque() ? Path.of(uri.getSchemeSpecificPart()) : Path.of(uri);
				try {
					data = Files.readAllBytes(file);
					e.code = 200;
				} catch (NoSuchFileException x) {
					data = new byte[0];
					e.code = 404;
				}
				e.headers = List.of(HttpHeader.of("Content-Type", String.valueOf(Files.probeContentType(file))));
				e.text = "HTTP/1.1 " + e.code;
			} else {
				data = response.body();
				e.code = response.statusCode();
				e.text = (response.version() == HttpClient.Version.HTTP_2 ? "HTTP/2 " : "HTTP/1.1 ") + e.code;
				e.headers = new ArrayList<>();
				for (Map.Entry<String, List<String>> h : response.headers().map().entrySet())
					for (String v : h.getValue())
						if (!h.getKey().startsWith(":"))
							e.headers.add(HttpHeader.of(capitalised(h.getKey()), v));
				for (String v : response.headers().allValues("set-cookie"))
					if (allowed(CanSetCookieCallback.class))
						for (HttpCookie c : HttpCookie.parse(v))
							set(Cookie.newBuilder(c.getDomain() != null ? c.getDomain() : uri.getHost()).name(c.getName()).value(c.getValue())
									.path(c.getPath() != null ? c.getPath() : "/").build());
			}
			ReceiveHeadersCallback received = callback(ReceiveHeadersCallback.class);
			if (received != null)
				received.on(e);
			if (data.length > 0) {
				e.data = data;
				fire(ResponseBytesReceived.class, e);
			}
			complete(e, UrlRequestStatus.URL_REQUEST_STATUS_SUCCESS, NetError.OK, e.code);
			Optional<String> location = response == null ? Optional.empty() : response.headers().firstValue("location");
			// Stops after ten redirects and returns the last 3xx body as the page, where Chromium
			// follows twenty and then fails with ERR_TOO_MANY_REDIRECTS.
			if (e.code / 100 != 3 || location.isEmpty() || hop == 10)
				return new Page(url, data);
			url = BrowserImpl.resolve(url, location.get());
			if (e.code == 303 || !method.equals("GET") && e.code != 307 && e.code != 308) {
				method = "GET";
				body = null;
			}
		}
		return new Page(url, "<html><head></head><body></body></html>".getBytes(StandardCharsets.UTF_8));
	}

	/** The start of each word of a header name. */
	private static final Pattern WORD_START = Pattern.compile("(^|-)[a-z]");

	/** java.net.http lower-cases response header names; the engine hands on the usual spelling, "Location", "Set-Cookie". */
	private static String capitalised(String name) {
		return WORD_START.matcher(name).replaceAll(m -> m.group().toUpperCase());
	}

	private void complete(Ev e, UrlRequestStatus status, NetError error, int code) {
		Ev done = new Ev(e.browser, null, e.url);
		done.request = e.request;
		done.status = status;
		done.error = error;
		done.code = code;
		fire(RequestCompleted.class, done);
	}

	/** Sends an HTTP request; answers 401/407 through AuthenticateCallback and untrusted certificates through CertificateErrorCallback. Null when the user canceled. */
	private HttpResponse<byte[]> send(BrowserImpl browser, Ev e, URI uri, String method, List<HttpHeader> headers, UploadData body)
			throws IOException, InterruptedException {
		HttpClient use = client(uri), first = use;
		String auth = null;
		if ("https".equals(uri.getScheme()) && callback(VerifyCertificateCallback.class) != null)
			callback(VerifyCertificateCallback.class).on(e);
		for (int tries = 0;; tries++) {
			HttpRequest.Builder b = HttpRequest.newBuilder(uri).method(method, body instanceof FormData f
					? HttpRequest.BodyPublishers.ofString(encode(f)) : body instanceof Request.Multipart m ? HttpRequest.BodyPublishers.ofByteArray(m.bytes())
					: body instanceof Request.Text t ? HttpRequest.BodyPublishers.ofString(t.data()) : HttpRequest.BodyPublishers.noBody());
			for (HttpHeader h : headers) {
				try {
					b.header(h.name(), h.value());
				} catch (IllegalArgumentException x) {
					// a header the HTTP client sets itself
				}
			}
			if (auth != null)
				b.header(e.proxy ? "Proxy-Authorization" : "Authorization", auth);
			HttpResponse<byte[]> r;
			try {
				r = use.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
			} catch (SSLException x) {
				CertificateErrorCallback c = browser.callback(CertificateErrorCallback.class);
				if (c == null || use != first)
					throw x;
				Ev p = new Ev(browser, null, uri.toString());
				// Every TLS failure is reported as CERT_AUTHORITY_INVALID with no certificate,
				// where the engine reports the actual error.
				p.error = NetError.CERT_AUTHORITY_INVALID;
				p.text = x.getMessage();
				Reply answer = new Reply(null);
				c.on(p, answer);
				if (!"allow".equals(answer.await(60).kind))
					throw x;
				use = trusting();
				continue;
			}
			AuthenticateCallback a = callback(AuthenticateCallback.class);
			if ((r.statusCode() != 401 && r.statusCode() != 407) || a == null || tries == 3)
				return r;
			e.proxy = r.statusCode() == 407;
			Reply answer = new Reply(null);
			a.on(e, answer);
			if (!"authenticate".equals(answer.await(60).kind)) {
				e.status = UrlRequestStatus.URL_REQUEST_STATUS_CANCELED;
				e.code = r.statusCode();
				return null;
			}
			String[] up = (String[]) answer.value;
			// Only Basic credentials are sent, and the callback is asked at most three times per
			// request; Chromium also offers Digest, NTLM and Negotiate.
			auth = "Basic " + Base64.getEncoder().encodeToString((up[0] + ":" + up[1]).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The client for a url: through the custom proxy rule of its scheme, unless its host is one of the exceptions. */
	private HttpClient client(URI uri) {
		// Only a custom config is applied; any other ProxyConfig, a system or PAC one among them,
		// connects directly here.
		if (!(proxyConfig instanceof CustomProxyConfig c))
			return client;
		String host = String.valueOf(uri.getHost()), server = null;
		for (String e : String.valueOf(c.exceptions).split("[,;\\s]+"))
			if (!e.isEmpty() && host.matches(Arrays.stream(e.split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining(".*"))))
				return client;
		for (String rule : String.valueOf(c.rules).split(";"))
			if (rule.trim().startsWith(uri.getScheme() + "="))
				server = rule.substring(rule.indexOf('=') + 1).trim();
			else if (server == null && !rule.contains("=") && rule.contains(":"))
				server = rule.trim();
		if (server == null || !server.contains(":"))
			return client;
		String[] at = server.split(":");
		return proxies.computeIfAbsent(server, s -> HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER)
				.proxy(ProxySelector.of(new InetSocketAddress(at[0], Integer.parseInt(at[1])))).build());
	}

	private synchronized HttpClient trusting() throws IOException {
		if (trusting == null) {
			try {
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(null, new TrustManager[] { new X509TrustManager() {
					public void checkClientTrusted(X509Certificate[] chain, String type) {
					}

					public void checkServerTrusted(X509Certificate[] chain, String type) {
					}

					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}
				} }, null);
				trusting = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).sslContext(ssl).build();
			} catch (GeneralSecurityException x) {
				throw new IOException(x);
			}
		}
		return trusting;
	}

	private static String encode(FormData form) {
		StringBuilder s = new StringBuilder();
		for (FormData.Pair p : form.data())
			s.append(s.length() == 0 ? "" : "&").append(URLEncoder.encode(p.key(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(p.value(), StandardCharsets.UTF_8));
		return s.toString();
	}

	private String cookieHeader(URI uri) {
		StringBuilder s = new StringBuilder();
		String host = String.valueOf(uri.getHost()), path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
		for (Cookie c : cookies) {
			String d = c.domain.startsWith(".") ? c.domain.substring(1) : c.domain;
			// Expiry and the Secure flag are not checked, so each stored cookie matching host and
			// path is sent, over plain http too.
			if ((host.equals(d) || host.endsWith("." + d)) && path.startsWith(c.path))
				s.append(s.length() == 0 ? "" : "; ").append(c.name).append('=').append(c.value);
		}
		return s.toString();
	}

	private boolean allowed(Class<?> callbackClass) {
		Object c = callback(callbackClass);
		// The callbacks get an event with no url or cookie, unlike the engine's, which names the
		// cookie in question.
		Object r = c instanceof CanGetCookiesCallback g ? g.on(new Ev(null, null, ""))
				: c instanceof CanSetCookieCallback s ? s.on(new Ev(null, null, "")) : null;
		return c == null || r instanceof Reply reply && "can".equals(reply.kind);
	}

	@SuppressWarnings("unchecked")
	private static List<HttpHeader> castHeaders(Object headers) {
		return (List<HttpHeader>) headers;
	}
}
