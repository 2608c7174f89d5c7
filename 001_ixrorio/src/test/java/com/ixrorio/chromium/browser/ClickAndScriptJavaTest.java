/*
 * Records a short Java-mode session with the checkpoint option on: a click, typing, a link to page
 * B, the Back and Forward buttons and a popup tab, then keeps flow.java for the tests. While on B
 * it notes whether window has AddCheckPoint, which the tests expect absent despite
 * enableCheckPoint. The tests check that steps are written as nsApi calls, that tab actions appear
 * while toolbar navigation does not, and that the Java script files are written beside flow.
 */
package com.ixrorio.chromium.browser;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Protocol WebClickAndScript(JAVA): the steps go to flow.java as nsApi calls, with the Java script files. */
class ClickAndScriptJavaTest {
	/**
	 * Text of flow.java, set once by record and only read by the tests.
	 */
	static String flow;
	/**
	 * Whether window on page B had AddCheckPoint during recording; expected false.
	 */
	static boolean checkPointLibrary;

	@BeforeAll
	static void record() throws Exception {
		HttpSite site = new HttpSite();
		site.pages.put("/a", "<html><head><title>A</title></head><body><a id='lnk' href='#x'>Go</a><input id='t1'>"
				+ "<a id='nx' href='/b'>Next</a></body></html>");
		site.pages.put("/b", "<html><head><title>B</title></head><body><a id='pop' href='/c' target='_blank'>Pop</a></body></html>");
		site.pages.put("/c", "<html><head><title>C</title></head><body>popup</body></html>");
		Recorder.start("WebClickAndScript(JAVA)", site.url("/a"), Map.of("enableCheckPoint", true));
		Recorder.click(Recorder.element("a", "lnk"));
		Recorder.type(Recorder.element("input", "t1"), "hello");
		Recorder.click(Recorder.element("a", "nx"));
		Recorder.waitFor(() -> Recorder.browser().title().equals("B"));
		Thread.sleep(300);
		checkPointLibrary = Recorder.browser().mainFrame().get().<com.teamdev.jxbrowser.js.JsObject>executeJavaScript("window").hasProperty("AddCheckPoint");
		Recorder.press("Backward Button");
		// Each toolbar press waits for the title, so that navigation ends before the next step;
		// neither press may leave an action step in flow.
		Recorder.waitFor(() -> Recorder.browser().title().equals("A"));
		Recorder.press("Forward Button");
		Recorder.waitFor(() -> Recorder.browser().title().equals("B"));
		Thread.sleep(300);
		Recorder.popUpSwitchAndCloseTab();
		Recorder.stop();
		flow = Recorder.read("flow.java");
	}

	@Test
	void stepsAreWrittenAsNsApiCalls() {
		assertTrue(flow.contains("public class flow implements NsFlow"), flow);
		assertTrue(flow.contains("status = nsApi.ns_browser(\"a\""), flow);
		assertTrue(flow.contains("status = nsApi.ns_link(\"click_lnk"), flow);
		assertTrue(flow.contains("status = nsApi.ns_edit_field(\"enter_t1"), flow);
		assertTrue(flow.contains("status = nsApi.ns_page_think_time("), flow);
		assertTrue(flow.contains("return status;"), flow);
	}

	@Test
	void tabsAreRecordedButNotToolbarNavigationNorTheCheckpointLibrary() {
		assertTrue(flow.indexOf("nsApi.ns_tab_action(BACKWARD, 1);") < flow.indexOf("nsApi.ns_tab_action(CLOSE_TAB, 1);"), flow);
		assertFalse(flow.contains("action=Back") || flow.contains("action=Forward"), flow);
		assertFalse(checkPointLibrary);
	}

	@Test
	void theScriptFilesAreWrittenForJava() throws Exception {
		assertTrue(Recorder.read(".script.type").contains("SCRIPT_TYPE=JAVA\nSCRIPT_SUB_TYPE=CLICK_AND_SCRIPT"));
		assertTrue(Recorder.read("init_script.java").contains("init_script"));
		assertTrue(Recorder.read("exit_script.java").contains("exit_script"));
		assertTrue(Recorder.read("runlogic.xml").contains("<Flow name=\"flow\"/>"));
	}
}
