package com.ixrorio.chromium.browser;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** WebBrowser writes ns_ext_browser_url pages with their pre and post snapshots, also for a '$' in a page's address. */
class HttpWebBrowserTest {

	@Test
	void browserFlowWithSnapshots() throws Exception {
		// a '$' in the link's address, which the flow keeps as it is
		HttpSite site = HttpSite.recordLinkAndPost("WebBrowser", "/next?p=$1", Map.of("enableSnapshot", true, "enablePreSnapshot", true, "userClickEvent", true), null);
		String u = site.url("");
		String flow = Recorder.read("flow.c");
		assertTrue(flow.contains("ns_ext_browser_url (\"index\",\n    \"" + u + "/\",\n"), flow);
		assertTrue(flow.contains("ns_ext_browser_url (\"next\",\n    \"" + u + "/next?p=$1\",\n"), flow);
		assertTrue(flow.contains("ns_ext_browser_url (\"post\",\n    \"" + u + "/post\",\n"), flow);
		assertTrue(flow.contains("NS_EX_BROWSER_WAIT_TIME,"), flow);
		// the link click's page gets its comment, named by the link's text, and a pre snapshot (taken at the request) and a post snapshot
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("//Page Auto split for Link 'n' Clicked by User\n  ns_ext_browser_url \\(\"next\",\n.*\n"
				+ "    \"PreSnapshot=(webpage_\\d+\\.png)\",\n    \"Snapshot=(webpage_\\d+\\.png)\",").matcher(flow);
		assertTrue(m.find(), flow);
		for (int i = 1; i <= 2; i++)
			assertTrue(java.nio.file.Files.size(Recorder.scriptDir().resolve("dump/flow/Snapshots/" + m.group(i))) > 0, m.group(i));
		assertTrue(Recorder.read(".script.type").contains("SCRIPT_SUB_TYPE=WEB_BROWSER"));
	}
}
