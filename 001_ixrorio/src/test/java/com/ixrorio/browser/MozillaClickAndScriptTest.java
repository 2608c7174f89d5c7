/*
 * Drives the Mozilla recorder under WebClickAndScript through Moz against pages served on
 * localhost, then reads flow.c and checks the recorded steps. The first test covers field and list
 * edits, a form submit, clicks and edits inside a frame, a page entered twice, an empty link and a
 * checkbox. The second checks the ordinal written for an image and a link that repeat earlier
 * ones.
 */
package com.ixrorio.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.w3c.dom.html.HTMLFrameElement;
import org.w3c.dom.html.HTMLInputElement;
import org.w3c.dom.html.HTMLSelectElement;

/** The Mozilla recorder starts, records changes, clicks and form submits on a page and its frames (WebClickAndScript). */
class MozillaClickAndScriptTest {

	@Test
	void recordsChangesClicksAndSubmitsAndWritesTheFlow() throws Exception {
		Moz.start("WebClickAndScript", Map.of(
				"/", "<html><head><title>One</title></head><body><form id='f' action='/two'>"
						+ "<input type='text' id='q' name='q'><select id='s' name='s'><option value='a'>A</option><option value='b'>B</option></select>"
						+ "<input type='submit' id='go' name='go' value='Go'></form>"
						+ "<a id='e' href='#'></a><input type='checkbox' id='cb' name='cb' autocomplete='off'></body></html>",
				"/two", "<html><head><title>Two</title></head><frameset><frame id='fr' src='/inner'></frameset></html>",
				"/inner", "<html><body><span id='sp' class='c'>Hi</span><textarea id='t' name='t'></textarea></body></html>"), "/");
		assertEquals("Ixrorio Browser - " + Moz.SCRIPT_PATH + "/flow.c", Moz.frame().getTitle());

		// Moz.element returns only once the recorder's listeners are on the page's document, so
		// the edits below happen where they are watched.
		HTMLInputElement q = (HTMLInputElement) Moz.element("q");
		q.setValue("hello");
		// setValue alone sends no event; the change event is what becomes the ns_edit_field step
		// with value=hello.
		Moz.change(q);
		HTMLSelectElement s = (HTMLSelectElement) Moz.element("s");
		s.setValue("b");
		Moz.change(s);
		// The form has no method, so it is submitted by GET and the ns_form step's url carries
		// q=hello&s=b&go=Go.
		Moz.element("go").click();
		// The frame's own document is passed to Moz.element, which then waits for the listeners on
		// that document.
		org.w3c.dom.Document inner = ((HTMLFrameElement) Moz.element("fr")).getContentDocument();
		Moz.element(inner, "sp").click();
		org.w3c.dom.html.HTMLTextAreaElement t = (org.w3c.dom.html.HTMLTextAreaElement) Moz.element(inner, "t");
		t.setValue("in frame");
		Moz.change(t);
		// The first page typed twice: its fresh document of the same title is listened to again.
		type(Moz.base + "/");
		Moz.element("q");
		type(Moz.base + "/");
		HTMLInputElement again = (HTMLInputElement) Moz.element("q");
		again.setValue("again");
		Moz.change(again);
		Moz.element("e").click(); // a link without content
		Moz.element("cb").click(); // a checkbox with autocomplete
		Moz.stop();

		String flow = Moz.read("flow.c");
		// Steps on the page at / are named index, then index_1 to index_4 in the order edit, list,
		// button, form.
		assertTrue(flow.contains("ns_browser(\"index\",\n    \"url=" + Moz.base + "/\""), flow);
		assertTrue(flow.contains("ns_edit_field(\"index_1\"") && flow.contains("\"value=hello\""), flow);
		assertTrue(flow.contains("ns_list(\"index_2\"") && flow.contains("\"content=b\""), flow);
		assertTrue(flow.contains("ns_button(\"index_3\""), flow);
		assertTrue(flow.contains("ns_form(\"index_4\",\n    \"url=" + Moz.base + "/two?q=hello&s=b&go=Go\""), flow);
		assertTrue(flow.contains("ns_span(") && flow.contains("ns_text_area("), flow);
		assertTrue(flow.contains("\"value=again\""), flow);
		assertTrue(flow.contains("ns_link(") && flow.contains("ns_check_box("), flow);
	}

	static void type(String url) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JTextField box = Moz.find(Moz.frame(), JTextField.class);
			box.setText(url);
			box.postActionEvent();
		});
	}

	@Test
	void recordsTheOrdinalOfALinkAndAnImageAmongLikeOnes() throws Exception {
		// i3 is the second image with alt A and m2 the second link reading More, so each is the
		// second of its like ones.
		Moz.start("WebClickAndScript", Map.of("/", "<html><head><title>One</title></head><body>"
				+ "<img alt='A' src='/a.png'><img name='B' src='/b.png'><img id='i3' alt='A' src='/a.png'>"
				+ "<a href='#'>More</a><a href='#'>Less</a><a id='m2' href='#'>More</a></body></html>"), "/");
		Moz.element("i3").click();
		Moz.element("m2").click();
		Moz.stop();

		String flow = Moz.read("flow.c");
		// (?s) lets the pattern span lines and [^;]* keeps it inside one step call, so ordinal=2
		// must belong to that step.
		assertTrue(flow.matches("(?s).*ns_link\\(\"index_1\",[^;]*\"ordinal=2\",.*"), flow);
		assertTrue(flow.matches("(?s).*ns_link\\(\"index_2\",[^;]*\"ordinal=2\",.*"), flow);
	}
}
