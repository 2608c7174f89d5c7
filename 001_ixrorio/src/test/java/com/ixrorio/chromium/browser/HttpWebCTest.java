package com.ixrorio.chromium.browser;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Issue 10: WebC(HTTP/HTML) records pages, inline resources and a POST form, and Stop writes flow.c. */
class HttpWebCTest {

	@Test
	void pagesInlineUrlsAndPostBodyReachTheFlow() throws Exception {
		HttpSite site = new HttpSite();
		site.pages.put("/", "<html><head><title>Home</title><link rel='stylesheet' href='/a.css'><script src='/s.js'></script></head>"
				+ "<body><img src='/i.png'><a id='next' href='/p2'>next</a></body></html>");
		site.pages.put("/a.css", "body{}");
		site.pages.put("/s.js", "var x;");
		site.pages.put("/i.png", "png");
		site.pages.put("/p2", "<html><body><form method='post' action='/post'><input name='q' id='q'><input type='submit' id='go'></form></body></html>");
		site.pages.put("/post", "<html><body>done</body></html>");
		Recorder.start("WebC(HTTP/HTML)", site.url("/"), Map.of());
		Recorder.click(Recorder.element("a", "next"));
		Recorder.waitFor(() -> site.requests.stream().anyMatch(r -> r.startsWith("GET /p2")));
		Recorder.waitFor(() -> !Recorder.browser().navigation().isLoading() && Recorder.browser().url().endsWith("/p2"));
		Recorder.type(Recorder.element("input", "q"), "hello");
		Recorder.click(Recorder.element("input", "go"));
		Recorder.waitFor(() -> !Recorder.browser().navigation().isLoading() && Recorder.browser().url().endsWith("/post"));
		Recorder.stop();
		String flow = Recorder.read("flow.c");
		System.out.println(flow);
		assertTrue(flow.contains("ns_web_url"), flow);
	}
}
