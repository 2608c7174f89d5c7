/*
 * Starts the recorder on a local page under the WebClickAndScript protocol. It checks the window
 * title built from the profile's script path, the page title and the build version, then stops and
 * checks that a C flow was written.
 */
package com.ixrorio.chromium.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The recorder starts from a profile on a local page, and Stop writes the flow. */
class StartRecorderTest {

	@Test
	void startsOnTheProfilePageAndStopWritesTheFlow() throws Exception {
		Path page = Files.createTempFile("start", ".html");
		Files.writeString(page, "<html><head><title>Start</title></head><body><a id='a' href='#'>x</a></body></html>");
		Recorder.start("WebClickAndScript", page.toUri().toString(), Map.of());

		assertEquals("Ixrorio Browser - default/proj/sub/demo/flow", Recorder.frame().getTitle());
		assertEquals("Start", Recorder.browser().title());
		// The "VERSION 1.0" and "BUILD 7" lines that Recorder.start wrote to etc/version combine
		// into "1.0 (build# 7)".
		assertEquals("1.0 (build# 7)", com.ixrorio.browser.Utils.getScriptBrowserSettings().getBuildVersion());

		Recorder.stop();
		String flow = Recorder.read("flow.c");
		assertTrue(flow.contains("void flow()"), flow);
		// This protocol writes flow.c, not flow.java.
		assertTrue(flow.contains("ns_browser"), flow);
	}
}
