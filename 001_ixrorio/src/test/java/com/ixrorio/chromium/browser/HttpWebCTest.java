/*
 * Records against an HttpSite whose index page has a stylesheet, a script and an image, whose /p2
 * page has a POST form, and whose /post answers 302 to /thanks. A comment is added through the
 * Comment Recording dialog between the two pages. The flow is then checked for the inline URLs
 * carrying the sid cookie, the redirect markers on the POST step, a think time between pages, and
 * the place where the comment lands.
 */
package com.ixrorio.chromium.browser;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** WebC(HTTP/HTML) records pages, their inline resources, cookies, a comment and a POST form answered by a redirect; Stop writes flow.c. */
class HttpWebCTest {

	@Test
	void pagesInlineUrlsCookiesAndPostBodyReachTheFlow() throws Exception {
		HttpSite site = new HttpSite();
		site.pages.put("/", "<html><head><title>Home</title><link rel='stylesheet' href='/a.css'><script src='/s.js'></script></head>"
				+ "<body><img src='/i.png'><a id='next' href='/p2'>next</a></body></html>");
		site.pages.put("/a.css", "body{}");
		site.pages.put("/s.js", "var x;");
		site.pages.put("/i.png", "png");
		site.pages.put("/p2", "<html><body><form method='post' action='/post'><input name='q' id='q'><input type='submit' id='go'></form></body></html>");
		// /post answers 302 with this Location, so the step named thanks keeps URL=/post and adds
		// REDIRECT=YES with the LOCATION value.
		site.moved.put("/post", "/thanks?order=501");
		site.pages.put("/thanks", "<html><body>done</body></html>");
		Recorder.start("WebC(HTTP/HTML)", site.url("/"), Map.of());
		Recorder.click(Recorder.element("a", "next"));
		Recorder.waitFor(() -> !Recorder.browser().navigation().isLoading() && Recorder.browser().url().endsWith("/p2"));
		Recorder.answerDialogs(JOptionPane.CLOSED_OPTION);
		// pressLater is used so the test can go on to wait for the dialog's text area and fill it
		// in.
		Recorder.pressLater("Comment Recording");
		Recorder.waitFor(() -> Recorder.inWindow("Add comments", JTextArea.class) != null);
		JTextArea area = Recorder.inWindow("Add comments", JTextArea.class);
		AbstractButton ok = Recorder.button("Add comments", "OK");
		// setText and doClick run on the Swing event thread, as Swing components require.
		SwingUtilities.invokeAndWait(() -> {
			area.setText("before post");
			ok.doClick();
		});
		Recorder.answerDialogs(JOptionPane.YES_OPTION);
		Recorder.type(Recorder.element("input", "q"), "hello");
		Recorder.click(Recorder.element("input", "go"));
		Recorder.waitFor(() -> !Recorder.browser().navigation().isLoading() && Recorder.browser().url().endsWith("/thanks?order=501"));
		Recorder.stop();

		String flow = Recorder.read("flow.c"), u = site.url("");
		assertTrue(flow.contains("void flow()"), flow);
		// Every inline resource carries COOKIE=sid, because HttpSite sets sid=42 on each response.
		assertTrue(flow.contains("ns_web_url(\"index\",\n    \"URL=" + u + "/\",\n    INLINE_URLS,\n      \"URL=" + u + "/a.css\", \"COOKIE=sid\", END_INLINE,\n"
				+ "      \"URL=" + u + "/s.js\", \"COOKIE=sid\", END_INLINE,\n      \"URL=" + u + "/i.png\", \"COOKIE=sid\", END_INLINE\n  );"), flow);
		assertTrue(flow.contains("ns_web_url(\"p2\",\n    \"URL=" + u + "/p2\",\n    \"COOKIE=sid\"\n  );"), flow);
		// the POST answered 302 is marked as a redirect
		assertTrue(flow.contains("ns_web_url(\"thanks\",\n    \"URL=" + u + "/post\",\n    \"METHOD=POST\",\n"
				+ "    \"HEADER=Content-Type:application/x-www-form-urlencoded\",\n    \"COOKIE=sid\",\n    \"REDIRECT=YES\",\n"
				+ "    \"LOCATION=/thanks?order=501\",\n    \"BODY=q=hello\","), flow);
		// A think time of less than one second, written as 0.something, must sit between the end
		// of the index step and the p2 step.
		assertTrue(flow.matches("(?s).*\\);\\s+ns_page_think_time\\(0\\.\\d+\\);\\s+ns_web_url\\(\"p2\".*"), flow);
		int comment = flow.indexOf("// before post");
		// The comment is written after the p2 step and before the POST step, which matches when it
		// was added.
		assertTrue(comment > flow.indexOf("ns_web_url(\"p2\"") && comment < flow.indexOf("ns_web_url(\"thanks\""), flow);
		assertTrue(Recorder.read("init_script.c").contains("int init_script()"));
		// .script.type must name C for this protocol.
		assertTrue(Recorder.read(".script.type").contains("SCRIPT_TYPE=C"));
	}
}
