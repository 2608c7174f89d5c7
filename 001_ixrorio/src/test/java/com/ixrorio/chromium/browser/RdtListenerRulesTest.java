/*
 * Records a local page under the RDT protocol and fires events that the listeners must leave out:
 * a reserved id, a select click, a checkbox change, a click while the checkpoint pop-up is on, and
 * a non-ENTER/TAB key. It then fires a multi-select change, a textarea change and a TAB, which the
 * listeners must record. After Stop, the flow must contain no click and exactly three send-keys
 * steps, appearing in that order. The checkpoint flag is static state on ChromeUtils, so it is
 * reset before the recorded steps.
 */
package com.ixrorio.chromium.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrorio.chromium.util.ChromeUtils;
import com.teamdev.jxbrowser.dom.DomKeyCode;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.dom.TextAreaElement;
import com.teamdev.jxbrowser.dom.event.EventType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The RDT listeners' rules: what is left out, how select, textarea and key steps are valued. */
class RdtListenerRulesTest {

	@Test
	void skipsReservedSelectCheckboxAndCheckpointClicksAndValuesSelectTextareaAndKeys() throws Exception {
		Path page = Files.createTempFile("rdtrules", ".html");
		Files.writeString(page, "<html><body><button id='cavisson_element_ok'>ok</button><a id='go' href='#'>go</a>"
				+ "<select id='s'><option>A</option></select><input id='c' type='checkbox' name='c'><input id='q' type='text' name='q'>"
				+ "<select id='m' multiple><option>Red</option><option>Blue, dark</option><option>Green</option></select>"
				+ "<textarea id='t'></textarea><div id='d'>d</div></body></html>");
		Recorder.start("RealDeviceTesting(RDT)", page.toUri().toString(), Map.of());
		Element root = Recorder.document().documentElement().get();
		// Waits until the recorder has put a click listener on the root element, so that the
		// events below reach it.
		Recorder.waitFor(() -> ((com.teamdev.jxbrowser.internal.DomNode) root).hasEventListener(EventType.CLICK));

		Recorder.click(Recorder.element("button", "cavisson_element_ok")); // reserved id: never recorded
		Recorder.click(Recorder.element("select", "s")); // select clicks are left to the change listener
		Element c = Recorder.element("input", "c");
		c.dispatch(c.document().createEvent(EventType.CHANGE)); // checkbox change: no send-keys step
		ChromeUtils.isCheckPointPopUpEnabled = true; // nothing is recorded while the checkpoint pop-up is on
		Recorder.click(Recorder.element("a", "go"));
		// The flag is cleared right away; otherwise the steps below would not be recorded either.
		ChromeUtils.isCheckPointPopUpEnabled = false;
		Element q = Recorder.element("input", "q");
		q.dispatch(q.document().createKeyEvent(EventType.KEY_DOWN, DomKeyCode.UNKNOWN)); // only ENTER/TAB keys

		Element m = Recorder.element("select", "m"); // multiple: selected option texts joined, ',' as %2C
		((com.teamdev.jxbrowser.dom.SelectElement) m).options().get(0).select();
		Recorder.select(m, 1);
		Element t = Recorder.element("textarea", "t");
		((TextAreaElement) t).value("say \"hi\"");
		t.dispatch(t.document().createEvent(EventType.CHANGE));
		Element d = Recorder.element("div", "d"); // TAB is recorded whatever the target
		d.dispatch(d.document().createKeyEvent(EventType.KEY_DOWN, DomKeyCode.TAB));
		// Waits past the 1.5 s delay before a key step is added, so the TAB step exists before
		// Stop writes the flow.
		Thread.sleep(1700);
		Recorder.stop();

		String flow = Recorder.read("flow.java");
		assertFalse(flow.contains("ns_click("), flow);
		// The split count minus one counts occurrences: the select, textarea and TAB give three,
		// and the checkbox and unknown key give none.
		assertEquals(3, flow.split("ns_send_keys\\(").length - 1, flow);
		int at = 0;
		for (String part : new String[] {"\"CSSPATH=select#m\"", "\"VALUE=Red,Blue%2C dark\"", "\"CSSPATH=textarea#t\"", "\"VALUE=say \\\"hi\\\"\"",
				"\"XPATH=//*[@id=\\\"d\\\"]@@@@HTML/BODY[1]/DIV[1]\",\n    \"VALUE=@@@ TAB_KEY @@@\""}) {
			at = flow.indexOf(part, at);
			assertTrue(at >= 0, part + " missing in order:\n" + flow);
		}
	}
}
