/*
 * Runs RecordingHttpListener.main, loads a FormSite page in a Mozilla browser, and checks that the
 * observer was called for both the request and the response topics. It reads these calls through a
 * ScriptLog subclass that keeps each debug message.
 */
package com.ixrorio.browser;

import static org.junit.jupiter.api.Assertions.*;

import com.cavisson.ixrorio.gui.java.client.common.ScriptConfig;
import com.cavisson.ixrorio.gui.java.client.common.ScriptLog;
import com.teamdev.jxbrowser.BrowserFactory;
import com.teamdev.jxbrowser.BrowserType;
import com.teamdev.xpcom.Xpcom;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/** RecordingHttpListener.main: starts XPCOM and registers the HTTP observer, which then sees a Mozilla browser's traffic. */
class RecordingHttpListenerMainTest {
	@Test
	void mainRegistersObserverForRequestsAndResponses() throws Exception {
		List<String> seen = new CopyOnWriteArrayList<>();
		// Utils.scriptLog is replaced by one that stores method and message, the only trace of the
		// observer's calls that the test reads.
		Utils.scriptLog = new ScriptLog("d.log", "e.log", new ScriptConfig()) {
			@Override
			public void debugLog(String cls, String method, String a, String b, String msg) {
				seen.add(method + ": " + msg);
			}
		};
		RecordingHttpListener.main(new String[0]);
		assertTrue(Xpcom.isInitialized());
		FormSite site = new FormSite();
		BrowserFactory.createBrowser(BrowserType.Mozilla).navigate(site.url("/p"));
		site.server.stop(0);
		assertTrue(seen.containsAll(List.of("observe: Method Called for sTopic=http-on-modify-request",
				"observe: Method Called for sTopic=http-on-examine-response")), seen::toString);
	}
}
