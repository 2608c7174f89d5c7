package com.ixrorio.chromium.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import pac1.Bean.Config;

/**
 * The system proxy from the script config keys, cookies from the header map (not the cookie map), an untrusted
 * certificate refused; a header rule applies with no user agent set, and an HTTP proxy credential without
 * a slash is the user, kept when no HTTPS credential is set.
 */
class ConnectionSystemProxyTest {

	@Test
	void requestsGoThroughTheConfiguredProxyWithHeaderMapCookiesAndBadCertificatesAreRefused() throws Exception {
		List<String> proxied = new CopyOnWriteArrayList<>(), secure = new CopyOnWriteArrayList<>();
		HttpServer proxy = ConnectionCustomProxyTest.server(proxied, "<html><head><title>One</title></head><body>one</body></html>");
		HttpsServer tls = ConnectionCustomProxyTest.httpsServer(secure);
		Path etc = Paths.get(Config.getWorkPath(), "etc");
		Files.createDirectories(etc);
		String at = "localhost:" + proxy.getAddress().getPort();
		Files.writeString(etc.resolve("ixrorio.conf"), "ixrorio.script.proxyServer.http=" + at + "\nixrorio.script.proxyServer.https=" + at
				+ "\nixrorio.script.proxyServer.exception=localhost\nixrorio.script.proxyServer.http.authentication=ann\n");
		Recorder.start("WebC(HTTP/HTML)", "http://recorder.test/one", Map.of("proxySetting", 1,
				"headerMap", Map.of("token", new String[] {"Cookie", "false", "t1"}, "X-Other", new String[] {"Header", "false", "v"}),
				"modifiedCookieMap", Map.of("sid", "abc"), "modifiedHeaderMap",
				Map.of("ua", Map.of("mode", 0, "urlPattern", ".*", "headerKey", "User-Agent", "headerValue", "Ruled"))));
		Recorder.waitFor(() -> Recorder.browser().title().equals("One"));
		assertTrue(proxied.get(0).startsWith("GET http://recorder.test/one UA=Ruled Cookie=token=t1"), proxied.toString());

		// the proxy's challenge is answered with ann and an empty password: one 407, then the page
		Recorder.browser().navigation().loadUrl("http://recorder.test/auth");
		Recorder.waitFor(() -> !Recorder.browser().navigation().isLoading() && Recorder.browser().url().endsWith("/auth"));
		assertEquals(3, proxied.size(), proxied.toString());

		Recorder.browser().navigation().loadUrl("https://localhost:" + tls.getAddress().getPort() + "/secure");
		Thread.sleep(300);
		Recorder.waitFor(() -> !Recorder.browser().navigation().isLoading());
		assertNotEquals("Secure", Recorder.browser().title());
		assertTrue(secure.isEmpty());
	}
}
