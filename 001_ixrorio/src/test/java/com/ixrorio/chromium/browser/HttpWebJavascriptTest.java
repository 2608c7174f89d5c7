package com.ixrorio.chromium.browser;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Issue 10: WebJavascript(HTTP/HTML) writes the pages into flow.js, with package.json and init/exit scripts. */
class HttpWebJavascriptTest {

	@Test
	void javascriptFlow() throws Exception {
		HttpSite site = HttpSite.recordLinkAndPost("WebJavascript(HTTP/HTML)", Map.of());
		String u = site.url("");
		String flow = Recorder.read("flow.js");
		assertTrue(flow.contains("export class flow extends NsFlow {") && flow.contains("nsApi.ns_web_url(\"index\",\n    \"URL=" + u + "/\",\n    INLINE_URLS,\n      \"URL=" + u + "/s.js\""), flow);
		assertTrue(flow.contains("\"METHOD=POST\",\n    \"HEADER=Content-Type:application/x-www-form-urlencoded\",\n    \"COOKIE=sid\",\n    \"BODY=q=hello\""), flow);
		assertTrue(Recorder.read("package.json").contains("\"type\": \"module\""));
		assertTrue(Recorder.read("init_script.js").contains("export class init_script extends NsFlow"));
	}
}
