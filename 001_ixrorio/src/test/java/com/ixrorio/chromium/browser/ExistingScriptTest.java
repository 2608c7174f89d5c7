/*
 * Seeds a script folder under the desktop recorder path with a flow that already uses the page
 * names "one" and "click_go", plus custom init and exit files. It then starts the servlet on port
 * 8080 over that root and records one click with recordToExistedScript set. While the servlet
 * runs, the test also asks it for a script name it lacks. After the servlet stops, the test checks
 * that the new names were given suffixes and that the init and exit files were left as seeded.
 */
package com.ixrorio.chromium.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrorio.browser.Utils;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.jupiter.api.Test;

import pacServlet.IxrorioServlet;
import pacServletClient.ServletReport;

/** Recording into an existing script takes its page names from the servlet and keeps its init and exit files; a missing script gives none. */
class ExistingScriptTest {

	@Test
	void newPagesDoNotReuseTheScriptsPageNamesAndItsFilesAreKept() throws Exception {
		String root = System.getProperty("user.home") + "/Desktop/recorder/scripts";
		// Recorder.SCRIPT_PATH is appended to the root so the seeded files land where the recorder
		// looks for the existing script.
		Path script = Paths.get(root + Recorder.SCRIPT_PATH);
		Files.createDirectories(script);
		Files.writeString(script.resolve("old.c"), "void old()\n{\n  ns_browser(\"one\",\n    \"action=Home\");\n  ns_link(\"click_go\",\n    \"x\");\n}\n");
		Files.writeString(script.resolve("init_script.c"), "// my init\n");
		Files.writeString(script.resolve("exit_script.c"), "// my exit\n");
		// The servlet has to be running before Recorder.start, because the names already in use
		// are read from it; the finally block stops it even when an assertion fails.
		HttpServer servlet = IxrorioServlet.start(8080, root);
		try {
			Path page = Files.createTempDirectory("existing").resolve("one.html");
			Files.writeString(page, "<html><head><title>One</title></head><body><a id='go' href='#g'>go</a></body></html>");
			Recorder.start("WebClickAndScript", page.toUri().toString(), Map.of("recordToExistedScript", true));
			Recorder.click(Recorder.element("A", "go"));
			Recorder.stop();
			// a script the servlet does not have gives no page names and an error
			StringBuffer error = new StringBuffer();
			assertNull(new ServletReport().getScriptFlowUtils(Utils.urlCodeBase, "../IxrorioServlet", "w/x", "proj", "sub", "none", "", "", "", error, false));
			assertFalse(error.toString().isEmpty());
		} finally {
			servlet.stop(0);
		}
		String flow = Recorder.read("flow.c");
		// "one" is already taken, so the new page is named "one_1", and the click name is given a
		// suffix too.
		assertTrue(flow.contains("ns_browser(\"one_1\"") && flow.contains("ns_link(\"click_go_"), flow);
		// The old names must not appear even once, which shows the new steps never reuse them.
		assertFalse(flow.contains("\"one\"") || flow.contains("\"click_go\""), flow);
		assertEquals("// my init\n", Recorder.read("init_script.c"));
		assertEquals("// my exit\n", Recorder.read("exit_script.c"));
	}
}
