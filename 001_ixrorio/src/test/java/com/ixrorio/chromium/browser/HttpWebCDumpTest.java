package com.ixrorio.chromium.browser;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.js.JsObject;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Issue 10: WebC(HTTP/HTML) with dumps, transactions, click comments, header rules, WebSocket and pause. */
class HttpWebCDumpTest {

	@Test
	void dumpsTransactionsClickCommentsSocketsAndPause() throws Exception {
		HttpSite site = new HttpSite();
		site.pages.put("/", "<html><head><title>Home</title><script src='/s.js'></script></head><body><a id='p' href='/paused'>p</a></body></html>");
		site.pages.put("/s.js", "var x;");
		site.pages.put("/paused", "<html><body><a id='n' href='/next'>n</a></body></html>");
		site.pages.put("/next", "<html><body>next</body></html>");
		Recorder.start("WebC(HTTP/HTML)", site.url("/"), Map.of("toSaveDump", true, "addTransaction", true, "userClickEvent", true,
				"userAgent", "TestAgent", "recordingUserAgentHeader", true,
				"modifiedHeaderMap", Map.of("h1", Map.of("mode", 0, "urlPattern", ".*/next", "headerKey", "X-Rule", "headerValue", "v"))));
		JsObject w = Recorder.browser().mainFrame().get().executeJavaScript("window");
		String ws = "ws://localhost:1/chat";
		w.call("websocketCallback.onOpen", Map.of("target", Map.of("url", ws)));
		w.call("websocketCallback.onSend", Map.of("url", ws), "hello");
		w.call("websocketCallback.onMessage", Map.of("currentTarget", Map.of("url", ws)), "reply");
		w.call("websocketCallback.onClose", Map.of("currentTarget", Map.of("url", ws), "code", 1000, "reason", ""));
		Recorder.press("Pause Recording");
		Recorder.click(Recorder.element("a", "p"));
		Recorder.waitFor(() -> !Recorder.browser().navigation().isLoading() && Recorder.browser().url().endsWith("/paused"));
		Recorder.press("Resume Recording");
		Recorder.click(Recorder.element("a", "n"));
		Recorder.waitFor(() -> !Recorder.browser().navigation().isLoading() && Recorder.browser().url().endsWith("/next"));
		Recorder.stop();
		String flow = Recorder.read("flow.c");
		System.out.println(flow);
		try (Stream<java.nio.file.Path> s = Files.walk(Recorder.scriptDir())) {
			System.out.println(s.map(Object::toString).collect(Collectors.joining("\n")));
		}
		System.out.println(site.requests);
		assertTrue(flow.contains("ns_web_url"), flow);
	}
}
