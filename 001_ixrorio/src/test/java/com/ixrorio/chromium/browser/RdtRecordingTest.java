/*
 * Runs a full RDT recording through Recorder. It adds an auto-end "Login" transaction from the
 * toolbar dialog, then clicks a link, keys a button, types with ENTER and picks a select option,
 * and stops. It then checks that flow.java holds the session, steps and transaction in order. It
 * also checks that the think time after ENTER reflects the wait, and that the init, exit,
 * registrations, type and run logic files were written.
 */
package com.ixrorio.chromium.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.dom.DomKeyCode;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.dom.event.EventType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** An RDT recording writes the Java RDT flow and its side files at engine close. */
class RdtRecordingTest {

	@Test
	void recordsOpenClickKeysSelectAndATransactionIntoTheRdtFlow() throws Exception {
		Path page = Files.createTempFile("rdt", ".html");
		Files.writeString(page, "<html><head><title>Rdt</title></head><body><a id='go' href='#'>go</a><button id='kb'>k</button>"
				+ "<input id='q' type='text' name='q'><select id='s'><option value='a'>A</option><option value='b'>B</option></select></body></html>");
		Recorder.start("RealDeviceTesting(RDT)", page.toUri().toString(), Map.of());
		Element root = Recorder.document().documentElement().get();
		// Waits until the click listener is on the root element, so that no step below is missed.
		Recorder.waitFor(() -> ((com.teamdev.jxbrowser.internal.DomNode) root).hasEventListener(EventType.CLICK));

		Recorder.press("Add Transaction"); // the transaction dialog: "Login" starts now and ends by itself (auto end)
		// The dialog's fields are touched on the event thread, and ADD completes before the first
		// click, so Login starts ahead of it.
		SwingUtilities.invokeAndWait(() -> {
			Recorder.inWindow("Transaction", JTextField.class).setText("Login");
			Recorder.button("Transaction", "ADD").doClick();
		});
		Recorder.click(Recorder.element("a", "go"));
		Element kb = Recorder.element("button", "kb"); // a key on the button: a click with no mouse-down
		kb.dispatch(kb.document().createMouseEvent(EventType.CLICK, com.teamdev.jxbrowser.dom.event.MouseEvent.Button.LEFT, 0, 1, 1));
		Element q = Recorder.element("input", "q");
		// Focus, value, change and blur record a send-keys step with VALUE=hello, separate from
		// the ENTER step that follows.
		Recorder.type(q, "hello");
		q.dispatch(q.document().createKeyEvent(EventType.KEY_DOWN, DomKeyCode.ENTER));
		Thread.sleep(1700); // the ENTER step is added 1.5 s after the key
		Recorder.select(Recorder.element("select", "s"), 1);
		Recorder.stop();

		String flow = Recorder.read("flow.java");
		String url = page.toUri().toString();
		// In the expected order, the auto-end Login transaction closes right after the first
		// click, before the keyed button's click.
		String[] inOrder = {"public class flow extends RDT implements NsFlow", "ns_start_session(dto, nsApi);",
				"\"URL=" + url + "\",\n    \"Method=GET\"", "ns_open_url();", "ns_start_transaction(\"Login\");",
				"ns_click(\"URL=" + url + "\",\n    \"CSSPATH=a#go\",\n    \"XPATH=//*[@id=\\\"go\\\"]@@@@HTML/BODY[1]/A[1]\"",
				"ns_end_transaction(\"Login\", pageStatus);", "ns_click(\"URL=" + url + "\",\n    \"CSSPATH=button#kb\"", "\"CSSPATH=input#q\"", "\"VALUE=hello\"", "\"VALUE=@@@ ENTER_KEY @@@\"",
				"\"CSSPATH=select#s\"", "\"VALUE=b\"", "ns_end_session();\n    return 0;"};
		int at = 0;
		for (String part : inOrder) {
			at = flow.indexOf(part, at);
			assertTrue(at >= 0, part + " missing in order:\n" + flow);
		}
		// think time: the gap to the next step, here the 1.7 s wait after the ENTER key
		Matcher m = Pattern.compile("ENTER_KEY[^;]*;[^;]*;\\s*pageStatus = nsApi.ns_page_think_time\\(([\\d.]+)\\)").matcher(flow);
		assertTrue(m.find(), flow);
		// The sleep sets the lower bound of 1.7 s; the upper bound of 3 allows for timing slack.
		assertTrue(Double.parseDouble(m.group(1)) >= 1.7 && Double.parseDouble(m.group(1)) < 3, m.group(1));
		assertTrue(Recorder.read("init_script.java").contains("public class init_script implements NsFlow"));
		assertTrue(Recorder.read("exit_script.java").contains("public class exit_script implements NsFlow"));
		assertTrue(Recorder.read("registrations.spec").startsWith("nsl_static_var(browserName:1,device:2,"));
		// trim drops the trailing line break before the exact comparison.
		assertEquals("SCRIPT_TYPE=JAVA\nSCRIPT_SUB_TYPE=RealDeviceTesting(RDT)", Recorder.read(".script.type").trim());
		assertTrue(Recorder.read("runlogic.xml").contains("<Flow name=\"flow\"/>"));
	}
}
