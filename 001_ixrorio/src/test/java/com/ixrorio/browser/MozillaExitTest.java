/*
 * Starts the recorder under WebBrowser and chooses File > Exit on the event thread. Once the
 * window is no longer displayable, it checks that flow.c holds the first page's ns_ext_browser_url
 * step.
 */
package com.ixrorio.browser;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** File > Exit closes the Mozilla recorder's window and writes the script (WebBrowser: ns_ext_browser_url). */
class MozillaExitTest {

	@Test
	void exitClosesAndWritesTheScript() throws Exception {
		Moz.start("WebBrowser", Map.of("/", "<html><head><title>One</title></head><body>one</body></html>"), "/");
		SwingUtilities.invokeAndWait(() -> MozillaTabsTest.menu("File", "Exit").doClick());
		Moz.waitFor(() -> !Moz.frame().isDisplayable());
		String flow = Moz.read("flow.c");
		assertTrue(flow.contains("ns_ext_browser_url (\"index\",\n    \"" + Moz.base + "/\","), flow);
	}
}
