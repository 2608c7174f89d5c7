package com.ixrorio.chromium.browser;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import pac1.Bean.Config;

/**
 * WebJavascript(HTTP/HTML) writes the pages into flow.js, with package.json and init/exit scripts;
 * with recordjs.await set, a custom transaction's calls await like the others.
 */
class HttpWebJavascriptTest {

	@Test
	void javascriptFlow() throws Exception {
		// with recordjs.await set and a transaction started on the first page
		Path conf = Paths.get(Config.getWorkPath(), "etc/ixrorio.conf");
		Files.createDirectories(conf.getParent());
		Files.writeString(conf, "recordjs.await 1\n");
		HttpSite site = HttpSite.recordLinkAndPost("WebJavascript(HTTP/HTML)", "/next", Map.of(), () -> {
			Recorder.press("Add Transaction");
			Recorder.waitFor(() -> Recorder.inWindow("Transaction", JTable.class) != null);
			ClickAndScriptJsTest.transaction(null, "T1");
			return null;
		});
		Files.delete(conf);
		String u = site.url("");
		String flow = Recorder.read("flow.js");
		// the custom transaction's start awaits like every other call
		assertTrue(flow.contains("    status = await nsApi.ns_start_transaction(\"T1\");\n    status = await nsApi.ns_web_url(\"next\","), flow);
		assertTrue(flow.contains("export class flow extends NsFlow {") && flow.contains("nsApi.ns_web_url(\"index\",\n    \"URL=" + u + "/\",\n    INLINE_URLS,\n      \"URL=" + u + "/s.js\""), flow);
		assertTrue(flow.contains("\"METHOD=POST\",\n    \"HEADER=Content-Type:application/x-www-form-urlencoded\",\n    \"COOKIE=sid\",\n    \"BODY=q=hello\""), flow);
		assertTrue(Recorder.read("package.json").contains("\"type\": \"module\""));
		assertTrue(Recorder.read("init_script.js").contains("export class init_script extends NsFlow"));
	}
}
