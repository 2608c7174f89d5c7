package com.ixrorio.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cavisson.ixrorio.gui.java.client.common.ScriptBrowserSettings;
import com.google.gson.Gson;
import com.teamdev.jxbrowser.BrowserServices;

import java.awt.Window;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Under WebC the Mozilla recorder captures each request through the XPCOM observer and
 * writes the pages (a page back from the cache too); Pause and Resume leave out what was loaded
 * between them; Comment adds a line; clicks are logged for the auto-split comments.
 */
class MozillaWebCTest {

	@Test
	void capturesRequestsAndHonoursPauseAndComments() throws Exception {
		Moz.start("WebC(HTTP/HTML)", Map.of(
				"/", "<html><head><title>One</title></head><body><a id='l' href='/two'>next</a></body></html>",
				"/two", "<html><head><title>Two</title></head><body><a id='l' href='/three'>on</a></body></html>",
				"/three", "<html><head><title>Three</title></head><body><a id='l' href='/four'>on</a></body></html>",
				"/four", "<html><head><title>Four</title></head><body><form method='post' action='/five'><input name='n' value='a b'>"
						+ "<input type='submit' id='go'></form></body></html>",
				"/five", "<html><head><title>Five</title></head><body><a id='e' name='empty'></a><a id='b' name='bold'><b>x</b></a></body></html>"), "/");
		Moz.element("l").click();
		Moz.waitFor(() -> Moz.browser().getTitle().equals("Two"));
		Moz.press("PauseRecording");
		Moz.element("l").click();
		Moz.waitFor(() -> Moz.browser().getTitle().equals("Three"));
		Moz.press("ResumeRecording");
		SwingUtilities.invokeLater(() -> Moz.find(Moz.frame(), "Comments").doClick());
		Moz.waitFor(() -> dialog() != null);
		SwingUtilities.invokeAndWait(() -> {
			Moz.find(dialog(), JTextField.class).setText("my note");
			Moz.find(dialog(), "OK").doClick();
		});
		Moz.element("l").click();
		Moz.waitFor(() -> Moz.browser().getTitle().equals("Four"));
		Moz.element("go").click();
		Moz.waitFor(() -> Moz.browser().getTitle().equals("Five"));
		Moz.element("e").click(); // links without text
		Moz.element("b").click();
		Moz.press("Back"); // from the cache: a page without a response time
		Moz.stop();

		String flow = Moz.read("flow.c");
		String host = "localhost_" + Moz.base.replaceAll(".*:", "");
		assertTrue(flow.contains("ns_web_url(\"index\",\n    \"URL=" + Moz.base + "/\""), flow);
		assertTrue(flow.contains("ns_web_url(\"two\""), flow);
		assertEquals(-1, flow.indexOf("URL=" + Moz.base + "/three"), flow);
		assertTrue(flow.contains("  //my note\n  ns_web_url(\"four\""), flow);
		assertTrue(flow.contains("\"METHOD=POST\"") && flow.contains("\"BODY=n=a+b\""), flow);
		assertTrue(flow.contains("ns_web_url(\"four_1\",\n    \"URL=" + Moz.base + "/four\"\n  );"), flow);
		assertTrue(Moz.read("dump/flow/" + host + "/two").contains("<title>Two</title>"));
		assertTrue(Moz.read("dump/flow/headers/page_2.txt").startsWith("--Request \nGET " + Moz.base + "/two HTTP/1.1"));
		assertEquals("Link 'next' Clicked by User", Utils.scriptEventComment.get(0)[1]);
		assertEquals("Link 'empty' Clicked by User", Utils.scriptEventComment.get(Utils.scriptEventComment.size() - 2)[1]);
		assertEquals("Link 'bold' Clicked by User", Utils.scriptEventComment.get(Utils.scriptEventComment.size() - 1)[1]);
	}

	/** Manual proxy with only the HTTPS or only the HTTP proxy given: the recorder opens, and only a given HTTP proxy carries the page. */
	@Test
	void startsWithOnlyOneManualProxy() throws Exception {
		FormSite site = new FormSite();
		String port = String.valueOf(site.server.getAddress().getPort());
		try {
			start(site.url("/direct"), "\"httpsServerIP\": \"localhost\", \"httpsServerPort\": \"" + port + "\"");
			Moz.press("CancelRecording");
			start("http://recorder.test/proxied", "\"httpServerIP\": \"localhost\", \"httpServerPort\": \"" + port + "\"");
			Moz.press("CancelRecording");
		} finally {
			BrowserServices.getInstance().getProxyConfig().proxies.clear();
			site.server.stop(0);
		}
		assertEquals(List.of("/direct", "http://recorder.test/proxied"), site.requests);
	}

	/** Starts the WebC recorder on the url with these manual proxy settings, as its launcher does. */
	static void start(String url, String proxy) throws Exception {
		ScriptBrowserSettings settings = new Gson().fromJson("{\"proxySetting\": 2, " + proxy + "}", ScriptBrowserSettings.class);
		settings.setUrl(url);
		settings.setScriptPath(Moz.SCRIPT_PATH);
		settings.setScriptName("demo");
		settings.setFlowName("flow");
		settings.setProtocol("WebC(HTTP/HTML)");
		Moz.launcher = new NSBrowserLauncher();
		new NSBrowserLauncher.RecorderThread(Moz.launcher, settings).start();
		Moz.waitFor(() -> Moz.launcher.nsBrowser != null && Moz.frame().isShowing());
	}

	static JDialog dialog() {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing())
				return (JDialog) w;
		return null;
	}
}
