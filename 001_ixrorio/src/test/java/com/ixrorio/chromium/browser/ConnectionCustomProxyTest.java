package com.ixrorio.chromium.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;

/**
 * A custom proxy with exceptions, the user agent, cookies from the cookie map, and an
 * untrusted certificate allowed by ignoreHTTPSWarnings; a proxy asking for credentials while the
 * proxy user is "NA" gets a cancel at once. Also holds the servers the other Connection tests use.
 */
class ConnectionCustomProxyTest {

	@Test
	void requestsGoThroughTheProxyExceptTheExceptionsWithTheAgentAndCookies() throws Exception {
		List<String> proxied = new CopyOnWriteArrayList<>(), direct = new CopyOnWriteArrayList<>(), secure = new CopyOnWriteArrayList<>();
		HttpServer site = server(direct, "<html><head><title>Two</title></head><body>two</body></html>");
		HttpServer proxy = server(proxied, "<html><head><title>One</title></head><body><a id='direct' href='http://localhost:"
				+ site.getAddress().getPort() + "/two'>d</a></body></html>");
		HttpsServer tls = httpsServer(secure);
		String port = String.valueOf(proxy.getAddress().getPort());
		Recorder.start("WebClickAndScript", "http://recorder.test/one", Map.of("proxySetting", 2, "httpServerIP", "localhost",
				"httpServerPort", port, "httpsServerIP", "localhost", "httpsServerPort", port, "exceptions", "localhost",
				"userAgent", "IxrorioTest/1.0", "modifiedCookieMap", Map.of("sid", "abc"), "ignoreHTTPSWarnings", true, "httpServerUserName", "NA"));
		Recorder.waitFor(() -> Recorder.browser().title().equals("One"));
		assertTrue(proxied.get(0).startsWith("GET http://recorder.test/one UA=IxrorioTest/1.0 Cookie=sid=abc"), proxied.toString());

		Recorder.click(Recorder.element("A", "direct"));
		Recorder.waitFor(() -> Recorder.browser().title().equals("Two"));
		assertEquals(1, proxied.size());
		assertTrue(direct.get(0).startsWith("GET /two UA=IxrorioTest/1.0"), direct.toString());

		Recorder.browser().navigation().loadUrl("https://localhost:" + tls.getAddress().getPort() + "/secure");
		Recorder.waitFor(() -> Recorder.browser().title().equals("Secure"));
		assertEquals(1, secure.size());

		// no proxy user: the proxy's challenge is cancelled, the load is not left waiting
		Recorder.browser().navigation().loadUrl("http://recorder.test/auth");
		Recorder.waitFor(() -> proxied.size() == 2);
		Recorder.waitFor(() -> !Recorder.browser().navigation().isLoading());
	}

	/**
	 * A local server answering every request with html, except "/auth" without the proxy credentials ann and an
	 * empty password, which asks for them (407); each request is noted as "METHOD uri UA=.. Cookie=..".
	 */
	static HttpServer server(List<String> seen, String html) throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		s.createContext("/", handler(seen, html));
		s.start();
		return s;
	}

	/** A local HTTPS server with a self-signed certificate answering a page titled "Secure". */
	static HttpsServer httpsServer(List<String> seen) throws Exception {
		Path ks = Files.createTempDirectory("tls").resolve("ks.p12");
		new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "s",
				"-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore", ks.toString(),
				"-storepass", "secret").inheritIO().start().waitFor();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(ks)) {
			store.load(in, "secret".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, "secret".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer s = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.createContext("/", handler(seen, "<html><head><title>Secure</title></head><body>s</body></html>"));
		s.start();
		return s;
	}

	private static HttpHandler handler(List<String> seen, String html) {
		return x -> {
			seen.add(x.getRequestMethod() + " " + x.getRequestURI() + " UA=" + x.getRequestHeaders().getFirst("User-Agent")
					+ " Cookie=" + x.getRequestHeaders().getFirst("Cookie"));
			if (x.getRequestURI().getPath().equals("/auth") && !"Basic YW5uOg==".equals(x.getRequestHeaders().getFirst("Proxy-Authorization"))) {
				x.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"p\"");
				x.sendResponseHeaders(407, -1);
				x.close();
				return;
			}
			byte[] body = html.getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().add("Content-Type", "text/html");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		};
	}
}
