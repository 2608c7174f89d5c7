/*
 * Records in Javascript mode with scroll recording on, driving the transaction window through
 * transaction. First a name it refuses, then T2 opened before the first click, then T2 ended and
 * T3 opened before a scroll and a popup tab, and then stop. flow.js is kept in flow, and the tests
 * read where transaction starts and ends fall among the steps, that closing a tab is written while
 * switching is not, and that the JS script files are written.
 */
package com.ixrorio.chromium.browser;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Protocol WebClickAndScript(Javascript): the steps go to flow.js, with package.json and the JS script files. */
class ClickAndScriptJsTest {
	/**
	 * Text of flow.js, set once by record and only read by the tests.
	 */
	static String flow;

	@BeforeAll
	static void record() throws Exception {
		HttpSite site = new HttpSite();
		site.pages.put("/a", "<html><head><title>A</title></head><body><a id='lnk' href='#x'>Go</a><input id='t1'>"
				+ "<a id='pop' href='/c' target='_blank'>Pop</a></body></html>");
		site.pages.put("/c", "<html><head><title>C</title></head><body>popup</body></html>");
		Recorder.start("WebClickAndScript(Javascript)", site.url("/a"), Map.of("recordScrollEvent", true));
		Recorder.press("Add Transaction");
		Recorder.waitFor(() -> Recorder.inWindow("Transaction", JTable.class) != null);
		// 1bad starts with a digit and must appear nowhere in flow.
		transaction(null, "1bad");
		transaction(null, "T2");
		Recorder.click(Recorder.element("a", "lnk"));
		Recorder.type(Recorder.element("input", "t1"), "hello");
		// Row 0 is T2, so End closes it after the typing, and T3 is added in the same call.
		transaction("End", "T3");
		// A scroll to y 300, giving the ns_scroll step that T3 must start before.
		Recorder.browser().mainFrame().get().<com.teamdev.jxbrowser.js.JsObject>executeJavaScript("window")
				.call("scrollListenerObj.handleEvent", Map.of(), 0, 300, null);
		Recorder.popUpSwitchAndCloseTab();
		Recorder.stop();
		flow = Recorder.read("flow.js");
	}

	/** Ends the first row with the given button, if any, then adds a transaction without auto end. */
	static void transaction(String button, String name) throws Exception {
		// invokeAndWait runs the clicks on the event thread and returns only after they finish.
		SwingUtilities.invokeAndWait(() -> {
			if (button != null) {
				Recorder.inWindow("Transaction", JTable.class).setRowSelectionInterval(0, 0);
				Recorder.button("Transaction", button).doClick();
			}
			// With the box cleared, the transaction stays open until End or stop; T3's end
			// therefore comes after CLOSE_TAB.
			Recorder.inWindow("Transaction", JCheckBox.class).setSelected(false);
			Recorder.inWindow("Transaction", JTextField.class).setText(name);
			Recorder.button("Transaction", "ADD").doClick();
		});
		Thread.sleep(100);
	}

	@Test
	void transactionsStartBeforeTheNextStepAndEndWhereEndedOrAtStop() {
		int start = flow.indexOf("nsApi.ns_start_transaction(\"T2\");"), end = flow.indexOf("nsApi.ns_end_transaction(\"T2\", NS_AUTO_STATUS);");
		assertTrue(start > 0 && start < flow.indexOf("nsApi.ns_link(\"click_lnk") && flow.indexOf("enter_t1") < end, flow);
		int start3 = flow.indexOf("nsApi.ns_start_transaction(\"T3\");");
		// end < start3 also requires that T2's end was written and precedes T3's start.
		assertTrue(end < start3 && start3 < flow.indexOf("nsApi.ns_scroll(") && flow.indexOf("CLOSE_TAB") < flow.indexOf("ns_end_transaction(\"T3\""), flow);
		assertFalse(flow.contains("1bad"), "an invalid name is refused");
	}

	@Test
	void stepsAreWrittenAsNsApiCalls() {
		assertTrue(flow.contains("nsApi.ns_browser(\"a\""), flow);
		assertTrue(flow.contains("nsApi.ns_link(\"click_lnk"), flow);
		assertTrue(flow.contains("nsApi.ns_edit_field(\"enter_t1"), flow);
		assertTrue(flow.contains("nsApi.ns_scroll("), flow);
	}

	@Test
	void closingATabIsRecordedButSwitchingIsNot() {
		assertTrue(flow.contains("nsApi.ns_tab_action(CLOSE_TAB, 1);"), flow);
		assertFalse(flow.contains("BACKWARD"), flow);
	}

	@Test
	void theScriptFilesAreWrittenForJavascript() throws Exception {
		assertTrue(Recorder.read("package.json").contains("demo"));
		assertTrue(Recorder.read(".script.type").contains("SCRIPT_TYPE=JS"), Recorder.read(".script.type"));
		assertTrue(Recorder.read("init_script.js").contains("init_script"));
		assertTrue(Recorder.read("exit_script.js").contains("exit_script"));
		assertTrue(Recorder.read("runlogic.xml").contains("<Flow name=\"flow\"/>"));
	}
}
