/*
 * Records one link click under WebJava and checks the flow.java it writes.
 */
package com.ixrorio.browser;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Stop on the Mozilla recorder writes the script of WebJava: flow.java in the script's package. */
class MozillaWebJavaTest {

	@Test
	void writesTheScript() throws Exception {
		Moz.start("WebJava(HTTP/HTML)", Map.of(
				"/", "<html><head><title>One</title></head><body><a id='l' href='/two'>next</a></body></html>",
				"/two", "<html><head><title>Two</title></head><body>two</body></html>"), "/");
		Moz.element("l").click();
		Moz.waitFor(() -> Moz.browser().getTitle().equals("Two"));
		Moz.stop();
		String flow = Moz.read("flow.java");
		// The package, scripts.demo, matches the last two folders of Moz.SCRIPT_PATH.
		assertTrue(flow.startsWith("package scripts.demo;"), flow);
		// The second page's step is named two, after its path, and its result is assigned to
		// status.
		assertTrue(flow.contains("status = nsApi.ns_web_url(\"two\",\n    \"URL=" + Moz.base + "/two\""), flow);
	}
}
