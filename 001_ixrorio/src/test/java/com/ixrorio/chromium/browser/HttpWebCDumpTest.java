/*
 * Drives one WebC(HTTP/HTML) recording against an HttpSite and checks flow.c and the dump folder.
 * WebSocket events are injected straight through the page's websocketCallback object, and one
 * navigation is skipped by pausing. Two header rules are aimed at /next: mode 0 adds a header and
 * mode 1 appends to an existing one. Timestamps taken around the close call bound the think time
 * that is written after the last WebSocket step.
 */
package com.ixrorio.chromium.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrorio.browser.Utils;
import com.teamdev.jxbrowser.js.JsObject;

import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * One WebC(HTTP/HTML) recording: header rules and user agent, WebSocket calls, a page recorded while paused,
 * a click's page-split comment, transactions, and with toSaveDump the dumps, headers, url_info.list and page list;
 * and the think time after the last WebSocket message.
 */
class HttpWebCDumpTest {

	@Test
	void rulesSocketsPauseClickCommentAndDumps() throws Exception {
		HttpSite site = new HttpSite();
		site.pages.put("/", "<html><head><title>Home</title><script src='/s.js'></script></head><body><a id='p' href='/paused'>p</a></body></html>");
		site.pages.put("/s.js", "var x;");
		site.pages.put("/paused", "<html><body><a id='n' href='/next'>n</a></body></html>");
		site.pages.put("/next", "<html><body>next</body></html>");
		Recorder.start("WebC(HTTP/HTML)", site.url("/"), Map.of("toSaveDump", true, "addTransaction", true, "userClickEvent", true,
				"userAgent", "TestAgent", "recordingUserAgentHeader", true, "bodyInCavinclude", 100,
				"modifiedHeaderMap", Map.of("add", rule(0, ".*/next", "X-Rule", "v"), "append", rule(1, ".*/next", "User-Agent", "extra"),
						"part", rule(0, "next", "X-Part", "no"))));
		// The callbacks are called on the page's window object with event-shaped maps, so the
		// recorder sees open, send, message and close without a server behind the address.
		JsObject w = Recorder.browser().mainFrame().get().executeJavaScript("window");
		String ws = "ws://localhost:1/chat";
		w.call("websocketCallback.onOpen", Map.of("target", Map.of("url", ws)));
		w.call("websocketCallback.onSend", Map.of("url", ws), "hello");
		// A byte array body is recorded as hex, so {1, 0xab} gives BODY=01ab with ISBINARY=1; as
		// the second send on connection 1, its transaction is send_msg_1_2.
		w.call("websocketCallback.onSend", Map.of("url", ws), new byte[] {1, (byte) 0xab});
		w.call("websocketCallback.onMessage", Map.of("currentTarget", Map.of("url", ws)), "reply");
		// beforeClose and afterClose bracket the close call: the think time after it must lie
		// between stop minus afterClose and stop minus beforeClose.
		long beforeClose = System.currentTimeMillis();
		w.call("websocketCallback.onClose", Map.of("currentTarget", Map.of("url", ws), "code", 1000, "reason", ""));
		long afterClose = System.currentTimeMillis();
		// While recording is paused, the navigation to /paused still happens but must not appear
		// in flow.c or url_info.list.
		Recorder.press("Pause Recording");
		Recorder.click(Recorder.element("a", "p"));
		Recorder.waitFor(() -> !Recorder.browser().navigation().isLoading() && Recorder.browser().url().endsWith("/paused"));
		Recorder.press("Resume Recording");
		Recorder.click(Recorder.element("a", "n"));
		Recorder.waitFor(() -> !Recorder.browser().navigation().isLoading() && Recorder.browser().url().endsWith("/next"));
		Recorder.stop();

		String flow = Recorder.read("flow.c"), u = site.url("");
		// The User-Agent header comes from the userAgent setting and is written because
		// recordingUserAgentHeader is true.
		assertTrue(flow.contains("ns_start_transaction(\"index\");\n  ns_web_url(\"index\",\n    \"URL=" + u + "/\",\n    \"HEADER=User-Agent:TestAgent\","), flow);
		assertTrue(flow.contains("ns_end_transaction(\"index\", NS_AUTO_STATUS);"), flow);
		// On /next both rules apply: the append rule joins "extra" to the existing User-Agent with
		// ", ", and the add rule adds X-Rule:v.
		assertTrue(flow.contains("\"HEADER=User-Agent:TestAgent, extra\",\n    \"HEADER=X-Rule:v\",\n    \"COOKIE=sid\""), flow);
		assertFalse(flow.contains("X-Part") || flow.contains("/paused"), flow);
		// the click on the link becomes the comment of the page it opens
		int comment = flow.indexOf("//Page Auto split for Link '");
		assertTrue(comment > 0 && comment < flow.indexOf("ns_web_url(\"next\""), flow);
		// WebSocket calls follow the page, each in its own transaction whose start and end names match
		assertTrue(flow.contains("ns_web_websocket_connect(\"ID=1\",\n    \"URI=" + ws + "\"\n  );"), flow);
		assertTrue(flow.contains("ns_web_websocket_send(\"ID=1\",\n    \"BODY=hello\",\n    \"ISBINARY=0\""), flow);
		assertTrue(flow.contains("ns_start_transaction(\"send_msg_1_2\");\n  ns_web_websocket_send(\"ID=1\",\n    \"BODY=01ab\",\n    \"ISBINARY=1\""), flow);
		assertTrue(flow.contains("ns_start_transaction(\"receive_msg_1_1\");\n  ns_web_websocket_read(1, 1000, &msg_len);\n  ns_end_transaction(\"receive_msg_1_1\""), flow);
		assertTrue(flow.contains("ns_web_websocket_close(\"ID=1\",\n    \"Code=1000\",\n    \"Reason=NORMAL CLOSURE\"\n  );"), flow);
		// the last message's think time runs to the stop of the recording, not to when the script is written
		Matcher m = Pattern.compile("close_connection_1\", NS_AUTO_STATUS\\);\n  ns_page_think_time\\(([\\d.]+)\\);").matcher(flow);
		assertTrue(m.find(), flow);
		// The think time is written in seconds with decimals, so multiplying by 1000 and rounding
		// gives milliseconds to compare with getStopRecordTime.
		long thinkMs = Math.round(Double.parseDouble(m.group(1)) * 1000), stop = Utils.getStopRecordTime();
		assertTrue(stop - afterClose <= thinkMs && thinkMs <= stop - beforeClose, thinkMs + " " + (stop - afterClose));

		// Dumped files sit in a folder named after host and port joined by an underscore, for
		// example localhost_51234/.
		String dump = "dump/flow/", host = "localhost_" + site.server.getAddress().getPort() + "/";
		// The dumped index.html has its script reference rewritten to a relative path into that
		// folder.
		assertTrue(Recorder.read(dump + host + "index.html").contains("src='./../" + host + "s.js'"));
		assertEquals("var x;", Recorder.read(dump + host + "s.js"));
		assertTrue(Recorder.read(dump + "headers/page_1.txt").contains("--Request \nGET " + u + "/\nHost: localhost:"));
		assertTrue(Recorder.read(dump + "headers/page_2.txt").contains("GET " + u + "/next"));
		// Only index and next were recorded, so headers exist for two pages and there is no third
		// file.
		assertFalse(Files.exists(Recorder.scriptDir().resolve(dump + "headers/page_3.txt")));
		String info = Recorder.read(dump + "url_info.list");
		// url_info.list is tab separated: row number, page name, main or embedded, then a column
		// that is 0 for main rows and 1 for the embedded s.js row, then method and URL.
		assertTrue(info.startsWith("1\tindex\tmain\t0\tGET\t" + u + "/\t") && info.contains("\n2\tindex\tembedded\t1\tGET\t" + u + "/s.js\t")
				&& info.contains("\n3\tnext\tmain\t0\tGET\t" + u + "/next\t") && !info.contains("paused"), info);
		assertTrue(Recorder.read(dump + "pageList.html").contains("<li><a href=\"pages.html#next\">next</a></li>"));
	}

	/**
	 * Builds one header rule as a map with the keys the modifiedHeaderMap setting uses; mode is
	 * passed through unchanged.
	 */
	private static Map<String, Object> rule(int mode, String pattern, String key, String value) {
		return Map.of("mode", mode, "urlPattern", pattern, "headerKey", key, "headerValue", value);
	}
}
