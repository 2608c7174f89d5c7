/*
 * Starts a JDK HttpServer on a free localhost port that answers every path with the same form page
 * and notes each request URI.
 */
package com.ixrorio.browser;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helper: a local site answering every path with one form page; requests are noted as path?query. */
final class FormSite {
	/**
	 * The form has no method, so submitting it sends a GET to /done with the fields in the query,
	 * which the tests compare.
	 */
	static final String PAGE = "<html><body><form action='/done'><input type='text' name='user' id='user'>"
			+ "<input type='text' name='city' id='city'><input type='radio' name='r' value='1'><input type='radio' name='r' value='2'>"
			+ "<select name='s' id='s'><option>a</option><option>b</option></select>"
			+ "<input type='submit' name='go' id='go' value='Go'></form></body></html>";
	/**
	 * A copy-on-write list because the handler runs on server threads while the test thread reads
	 * it.
	 */
	final List<String> requests = new CopyOnWriteArrayList<>();
	final HttpServer server;

	FormSite() throws Exception {
		// Port 0 lets the system pick a free port; backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", x -> {
			requests.add(x.getRequestURI().toString());
			byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().add("Content-Type", "text/html");
			// The length is the exact byte count of the UTF-8 body.
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
	}

	String url(String path) {
		return "http://localhost:" + server.getAddress().getPort() + path;
	}
}
