package com.ixrorio.chromium.browser;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: a local web site. Each path answers its page (HTML for paths without a dot); "/secure" asks
 * for the basic credentials ann:pw first; a path in {@link #moved} answers 302 to its location. Every request is noted as "METHOD path body" in {@link #requests}.
 */
final class HttpSite {
	final Map<String, String> pages = new ConcurrentHashMap<>(), moved = new ConcurrentHashMap<>();
	final List<String> requests = new CopyOnWriteArrayList<>();
	final HttpServer server;

	HttpSite() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", x -> {
			String path = x.getRequestURI().getPath();
			requests.add(x.getRequestMethod() + " " + path + " " + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = pages.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
			boolean denied = path.equals("/secure") && !"Basic YW5uOnB3".equals(x.getRequestHeaders().getFirst("Authorization"));
			x.getResponseHeaders().add("Content-Type", path.contains(".") ? "text/plain" : "text/html");
			x.getResponseHeaders().add("Set-Cookie", "sid=42; Path=/");
			if (denied)
				x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"t\"");
			if (moved.containsKey(path))
				x.getResponseHeaders().add("Location", moved.get(path));
			x.sendResponseHeaders(denied ? 401 : moved.containsKey(path) ? 302 : pages.containsKey(path) ? 200 : 404, body.length == 0 ? -1 : body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
	}

	/**
	 * Records under the protocol: the index page (with a script), where the first-page steps run (when given), its
	 * link to the address next (of /next), and the POST form there typed into and sent to /post; then stops.
	 */
	static HttpSite recordLinkAndPost(String protocol, String next, Map<String, Object> settings, Callable<?> firstPage) throws Exception {
		HttpSite site = new HttpSite();
		site.pages.put("/", "<html><head><script src='/s.js'></script></head><body><a id='next' href='" + next + "'>n</a></body></html>");
		site.pages.put("/s.js", "var x;");
		site.pages.put("/next", "<html><body><form method='post' action='/post'><input name='q' id='q'><input type='submit' id='go'></form></body></html>");
		site.pages.put("/post", "<html><body>done</body></html>");
		Recorder.start(protocol, site.url("/"), settings);
		if (firstPage != null)
			firstPage.call();
		Recorder.click(Recorder.element("a", "next"));
		Recorder.waitFor(() -> !Recorder.browser().navigation().isLoading() && Recorder.browser().url().endsWith(next));
		Recorder.type(Recorder.element("input", "q"), "hello");
		Recorder.click(Recorder.element("input", "go"));
		Recorder.waitFor(() -> !Recorder.browser().navigation().isLoading() && Recorder.browser().url().endsWith("/post"));
		Recorder.stop();
		return site;
	}

	String url(String path) {
		return "http://localhost:" + server.getAddress().getPort() + path;
	}
}
