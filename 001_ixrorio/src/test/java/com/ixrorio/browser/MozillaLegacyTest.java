package com.ixrorio.browser;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Stop on the Mozilla recorder writes the script of WebLegacy: script.c and script.capture,
 * where a '$' in a page's address is copied as it is.
 */
class MozillaLegacyTest {

	@Test
	void writesTheScript() throws Exception {
		Moz.start("WebLegacy(HTTP/HTML)", Map.of(
				"/", "<html><head><title>One</title></head><body><a id='l' href='/two?a=$1'>next</a></body></html>",
				"/two", "<html><head><title>Two</title></head><body>two</body></html>"), "/");
		Moz.element("l").click();
		Moz.waitFor(() -> Moz.browser().getTitle().equals("Two"));
		Moz.stop();
		assertTrue(Moz.read("script.c").replace("\r", "").contains("int check_page_index(void) {\n    ns_end_transaction(\"index\", NS_AUTO_STATUS);\n      return two;"));
		assertTrue(Moz.read("script.capture").contains("URL=" + Moz.base + "/two?a=$1,"), Moz.read("script.capture"));
	}
}
