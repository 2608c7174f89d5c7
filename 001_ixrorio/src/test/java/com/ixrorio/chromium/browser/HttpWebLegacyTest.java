/*
 * Records the shared link-and-post sequence under WebLegacy(HTTP/HTML) and checks the four legacy
 * files. script.h numbers the pages index, next and post as 0 to 2. script.c chains the page hooks
 * with CRLF line ends. script.capture holds each page's request and response headers, and
 * script.detail lists each page's other requests.
 */
package com.ixrorio.chromium.browser;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** WebLegacy(HTTP/HTML) writes script.c, script.h, script.capture and script.detail, one step per page. */
class HttpWebLegacyTest {

	@Test
	void legacyFilesHaveOneStepPerPage() throws Exception {
		HttpSite site = HttpSite.recordLinkAndPost("WebLegacy(HTTP/HTML)", "/next", Map.of(), null);
		String u = site.url("");
		assertTrue(Recorder.read("script.h").equals("#define index 0\r\n#define next 1\r\n#define post 2\r\n"), Recorder.read("script.h"));
		String c = Recorder.read("script.c");
		// check_page_next ends next's transaction and returns the number of the following page,
		// post; after the last page, -1 is returned before exit_script.
		assertTrue(c.contains("int init_script() {\r\n\treturn index; ") && c.contains("int check_page_next(void) {\r\n    ns_end_transaction(\"next\", NS_AUTO_STATUS);\r\n      return post;")
				&& c.contains("int pre_page_post(void) {\r\n\tns_start_transaction(\"post\");") && c.contains("return -1;\r\n}\r\nint exit_script()"), c);
		String capture = Recorder.read("script.capture");
		// The post case takes its think time from pre_page_post before its web_url block.
		assertTrue(capture.contains("case post: \r\n        think_time = pre_page_post(); \r\n        web_url ( \r\n          post, \r\n          METHOD=POST,\r\n          URL=" + u + "/post,\r\n"), capture);
		// the response's headers follow the request's
		assertTrue(capture.contains("HEADER=Content-Type: application/x-www-form-urlencoded,\r\nHEADER=Cookie: sid=42,\r\nHEADER=Content-Length: 30,\r\n"
				+ "HEADER=Content-Type: text/html,\r\nHEADER=Set-Cookie: sid=42; Path=/\r\n        );"), capture);
		// the page's other requests go to script.detail, as method and path
		String detail = Recorder.read("script.detail");
		assertTrue(detail.startsWith("--PAGE index-------- HTTP TX_RAT:0 RX_RAT:0\r\nGET /s.js\r\n") && detail.endsWith("--PAGE post-------- ---- // End of Page"), detail);
	}
}
