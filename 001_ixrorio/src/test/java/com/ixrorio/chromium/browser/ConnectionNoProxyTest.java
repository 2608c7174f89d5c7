/*
 * Starts a site server and a second server meant as a proxy, writes a config naming that proxy as
 * the script HTTP proxy, then records with proxySetting 0 and a header rule setting User-Agent for
 * every URL. The only check is that just the site saw a request, exactly one, carrying the ruled
 * agent.
 */
package com.ixrorio.chromium.browser;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import pac1.Bean.Config;

/** "No proxy" loads directly even when the script config names a system proxy; a header rule applies with no user agent set. */
class ConnectionNoProxyTest {

	@Test
	void noProxyIgnoresTheConfiguredSystemProxy() throws Exception {
		List<String> proxied = new CopyOnWriteArrayList<>(), direct = new CopyOnWriteArrayList<>();
		HttpServer proxy = ConnectionCustomProxyTest.server(proxied, "<html><head><title>Proxy</title></head></html>");
		HttpServer site = ConnectionCustomProxyTest.server(direct, "<html><head><title>Direct</title></head></html>");
		Path etc = Paths.get(Config.getWorkPath(), "etc");
		Files.createDirectories(etc);
		// writeString replaces the whole file, so settings written there by other tests are gone.
		Files.writeString(etc.resolve("ixrorio.conf"), "ixrorio.script.proxyServer.http=localhost:" + proxy.getAddress().getPort() + "\n");
		Recorder.start("WebClickAndScript", "http://localhost:" + site.getAddress().getPort() + "/", Map.of("proxySetting", 0, "modifiedHeaderMap",
				Map.of("ua", Map.of("mode", 0, "urlPattern", "*", "headerKey", "User-Agent", "headerValue", "Ruled"))));
		Recorder.waitFor(() -> Recorder.browser().title().equals("Direct"));
		// The spaces around UA=Ruled pin the whole agent value within the noted request line.
		assertTrue(proxied.isEmpty() && direct.size() == 1 && direct.get(0).contains(" UA=Ruled "), proxied + " " + direct);
	}
}
