/*
 * Records a single C-mode session on a local HttpSite before any test runs, then stores the
 * written flow.c in the shared flow field. The session drives page clicks, synthetic mouse, focus
 * and key events, form input, direct calls into the recorder's injected page objects, toolbar
 * buttons, dialogs and a popup tab. Each test only reads flow, mostly through step, so the tests
 * do not depend on each other's order. They all depend on record finishing. The sleeps separate
 * groups of events in time, while the double- and triple-click checks rely on events sent with no
 * pause between them.
 */
package com.ixrorio.chromium.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.DomKeyCode;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.dom.InputElement;
import com.teamdev.jxbrowser.dom.SelectElement;
import com.teamdev.jxbrowser.dom.TextAreaElement;
import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.dom.event.MouseEvent;
import com.teamdev.jxbrowser.js.JsObject;

/**
 * Protocol WebClickAndScript: one recording on a local site plays every click-and-script job in turn
 * (page, toolbar, dialogs, tabs), then each test checks its step in the written flow.c.
 */
class ClickAndScriptCTest {
	/**
	 * Whole text of the generated flow.c, filled once by record and only read afterwards.
	 */
	static String flow;

	@BeforeAll
	static void record() throws Exception {
		HttpSite site = new HttpSite();
		site.pages.put("/a", "<html><head><title>A</title></head><body><a id='lnk' href='#x'>Go</a>"
				+ "<span id='9s'>Nine</span><b class='x y'>One</b><b class='x y'>Two</b><p id='tx'>Say <i>a</i> or <i>b</i></p>"
				+ "<a id='il' href='#y'><img id='img' alt='pic' src='p.png'></a><button id='b2'>B</button><span id='sp'>Hi</span>"
				+ "<img usemap='#m'><map name='m'><area id='ar' alt='zone' href='#z' coords='0,0,5,5'></map><div id='dv'>Div</div>"
				+ "<div id='dd'>Twice</div><p id='tp'>Thrice</p><span id='rs'>Menu</span><div id='cpx'>Muted</div>"
				+ "<input id='t1' type='text'><input id='pw' type='password'><input id='cc'><input id='s1' type='search'>"
				+ "<select id='sel'><option>a</option><option>b</option></select>"
				+ "<select id='ms' multiple><option>x</option><option>y</option><option>z</option></select>"
				+ "<textarea id='ta'></textarea><input id='t2' type='text'><input id='f' type='file'><a id='nx' href='/b'>Next</a>"
				+ "<button id='kb'>Key</button><input id='ur' type='url'><input id='fa'><input id='cb' type='checkbox' autocomplete='off'><input id='fb'></body></html>");
		site.pages.put("/b", "<html><head><title>B</title></head><body><a id='pop' href='/c' target='_blank'>Pop</a></body></html>");
		site.pages.put("/c", "<html><head><title>C</title></head><body>popup</body></html>");
		// /slow answers with an empty 200 only after three seconds, long enough for Stop to be
		// pressed while it loads; an interrupt is swallowed so the handler still replies.
		site.server.createContext("/slow", x -> {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		// NS_WDIR must be set in the environment, otherwise Path.of gets null and record fails;
		// the file's content, data, is checked again in the script folder.
		Path upload = Files.writeString(Files.createDirectories(Path.of(System.getenv("NS_WDIR"))).resolve("up.txt"), "data");
		Recorder.start("WebClickAndScript", site.url("/a"), Map.of("encryptSensitiveInfo", true, "sensitiveInfoRegex", List.of("card-\\d+"),
				"recordMouseHover", true, "recordScrollEvent", true, "enableCheckPoint", true));
		Document d = Recorder.document();
		JsObject w = Recorder.browser().mainFrame().get().executeJavaScript("window");
		// Later w.call invocations need these objects, so recording waits until the injected
		// scripts have put AddCheckPoint and domInsertCallback on window.
		Recorder.waitFor(() -> w.hasProperty("AddCheckPoint") && w.hasProperty("domInsertCallback"));

		Recorder.answerDialogs(JOptionPane.CLOSED_OPTION);
		Recorder.pressLater("Comment Recording");
		Recorder.waitFor(() -> Recorder.inWindow("Add comments", JTextArea.class) != null);
		// The comment is set and confirmed on the event thread once its window exists; its text
		// must land between the home step and the first click.
		SwingUtilities.invokeAndWait(() -> {
			Recorder.inWindow("Add comments", JTextArea.class).setText("first note");
			Recorder.button("Add comments", "OK").doClick();
		});
		Recorder.answerDialogs(JOptionPane.YES_OPTION);
		// T1 is added before any click, so its start is written ahead of click_lnk; the short
		// sleep lets the window's action finish.
		Recorder.press("Add Transaction");
		Recorder.waitFor(() -> Recorder.inWindow("Transaction", JTextField.class) != null);
		SwingUtilities.invokeAndWait(() -> {
			Recorder.inWindow("Transaction", JTextField.class).setText("T1");
			Recorder.button("Transaction", "ADD").doClick();
		});
		Thread.sleep(100);

		// Each pair is tag and id, and the clicks are made in this order. The id 9s starts with a
		// digit, which the css escaping test needs.
		for (String[] el : new String[][] {{"a", "lnk"}, {"img", "img"}, {"button", "b2"}, {"span", "sp"}, {"area", "ar"}, {"div", "dv"}, {"span", "9s"}})
			Recorder.click(Recorder.element(el[0], el[1]));
		// The second b has no id and shares its class with the first, so only its position names
		// it: it is body's fourth element child (a, span, b, b), hence b:nth-child(4).
		Recorder.click(d.documentElement().get().findElementsByTagName("b").get(1));
		// The first i inside p#tx, written as i:nth-child(1) under the parent's id; the text node
		// Say is not counted.
		Recorder.click(d.documentElement().get().findElementsByTagName("i").get(0));
		// The pause separates the synthetic events below from the clicks above.
		Thread.sleep(600);
		Recorder.element("button", "kb").dispatch(d.createMouseEvent(EventType.CLICK, MouseEvent.Button.LEFT, 0, 1, 1)); // a key on the button: no mouse-down
		Thread.sleep(600);
		// A right-button mouse-down with no click after it; the test expects click_rs from it
		// alone.
		Recorder.element("span", "rs").dispatch(d.createMouseEvent(EventType.MOUSE_DOWN, MouseEvent.Button.RIGHT, 1, 1, 1));
		Element dd = Recorder.element("div", "dd");
		Recorder.click(dd);
		// After the normal click on dd, a second mouse-down, click and dblclick with detail 2
		// follow at once; one click_dd marked dblclick and no click_dd_2 are expected.
		dd.dispatch(d.createMouseEvent(EventType.MOUSE_DOWN, MouseEvent.Button.LEFT, 2, 1, 1));
		dd.dispatch(d.createMouseEvent(EventType.CLICK, MouseEvent.Button.LEFT, 2, 1, 1));
		dd.dispatch(d.createMouseEvent(EventType.DOUBLE_CLICK, MouseEvent.Button.LEFT, 2, 1, 1));
		Thread.sleep(600);
		// A lone click with detail 3 stands for a triple click and must leave no click_tp.
		Recorder.element("p", "tp").dispatch(d.createMouseEvent(EventType.CLICK, MouseEvent.Button.LEFT, 3, 1, 1));
		// While the checkpoint popup flag is set on the page object, the click on cpx must not be
		// recorded; clearing the flag straight after lets later clicks record again.
		w.call("AddCheckPoint.isCheckPointPopUpEnabled", true);
		Recorder.click(Recorder.element("div", "cpx"));
		w.call("AddCheckPoint.isCheckPointPopUpEnabled", false);

		Recorder.type(Recorder.element("input", "t1"), "hello");
		Recorder.type(Recorder.element("input", "pw"), "secret");
		Recorder.type(Recorder.element("input", "cc"), "card-1234");
		Recorder.type(Recorder.element("input", "s1"), "query");
		Recorder.type(Recorder.element("input", "ur"), "card-5678");
		Element fa = Recorder.element("input", "fa"); // focused twice, then filled by the page (no change event)
		fa.dispatch(d.createEvent(EventType.FOCUS));
		fa.dispatch(d.createEvent(EventType.FOCUS));
		((InputElement) fa).value("filled");
		// cb is only focused and then left for fb; it must be written as ns_check_box, not as an
		// edit field.
		Recorder.element("input", "cb").dispatch(d.createEvent(EventType.FOCUS));
		Recorder.element("input", "fb").dispatch(d.createEvent(EventType.FOCUS));
		Recorder.select(Recorder.element("select", "sel"), 1);
		Element ms = Recorder.element("select", "ms");
		((SelectElement) ms).options().get(0).select();
		Recorder.select(ms, 2);
		Element ta = Recorder.element("textarea", "ta");
		((TextAreaElement) ta).value("long text");
		ta.dispatch(d.createEvent(EventType.CHANGE));
		Element t2 = Recorder.element("input", "t2");
		t2.dispatch(d.createEvent(EventType.FOCUS));
		// The page's paste handler gets t2 as its target before the value changes; the value is
		// expected as enter_t2 with pasted, taken when t2 is blurred.
		w.call("pasteEvtCallbackObject.handleEvent", Map.of("target", t2), "");
		((InputElement) t2).value("pasted");
		t2.dispatch(d.createEvent(EventType.BLUR));
		Element t1 = Recorder.element("input", "t1");
		t1.dispatch(d.createKeyEvent(EventType.KEY_DOWN, DomKeyCode.TAB));
		// The long pauses keep Tab and Enter apart; both key steps must appear in this order, with
		// codes 9 and 13.
		Thread.sleep(1700);
		t1.dispatch(d.createKeyEvent(EventType.KEY_DOWN, DomKeyCode.ENTER));
		Thread.sleep(1700);

		Recorder.element("div", "dv").dispatch(d.createMouseEvent(EventType.MOUSE_OVER, MouseEvent.Button.LEFT, 0, 1, 1));
		// These calls reach the page objects directly: a DOM insertion, a scroll whose y of 20
		// appears as SCROLLPAGEY=20.0, and two saved checkpoints.
		w.call("domInsertCallback.onDomAdd", Map.of());
		w.call("scrollListenerObj.handleEvent", Map.of(), 10, 20, null);
		// cp2's value holds quotes, a backslash and a newline, which must come out escaped inside
		// its quoted value in flow.
		w.call("AddCheckPoint.saveCheckPoint", List.of(Map.of("checkPointName", "cp1", "valueType", "text", "operator", "=",
				"checkPointData", Map.of("value", "Hi", "property", "innerText", "cssPath", "span#sp")), Map.of("checkPointName", "cp2",
				"valueType", "text", "operator", "=", "checkPointData", Map.of("value", "say \"hi\" a\\b\nc", "property", "innerText", "cssPath", "p#tp"))));
		// The chooser's answer is queued before the click on the file input opens it.
		Recorder.chooseLater(upload);
		Recorder.click(Recorder.element("input", "f"));

		Recorder.click(Recorder.element("a", "nx"));
		Recorder.waitFor(() -> Recorder.browser().title().equals("B"));
		// Each button waits for loading to end before the next, so Back, Forward and Refresh come
		// in order after click_nx.
		for (String b : new String[] {"Backward", "Forward", "Refresh"}) {
			Thread.sleep(300);
			Recorder.press(b + " Button");
			Thread.sleep(300);
			Recorder.waitFor(() -> !Recorder.browser().navigation().isLoading());
		}
		// /slow is still loading half a second later when Stop is pressed; the following sleep
		// outlasts the server's delay.
		Recorder.browser().navigation().loadUrl(site.url("/slow"));
		Thread.sleep(500);
		Recorder.press("Stop Button");
		Thread.sleep(3000);

		// On page B the tests expect click_pop, then a switch back, then the tab close, in that
		// order.
		Recorder.popUpSwitchAndCloseTab();
		Recorder.stop();
		flow = Recorder.read("flow.c");
	}

	/** The text of the step whose call starts with head, up to its closing ");". */
	static String step(String head) {
		int i = flow.indexOf(head);
		assertTrue(i >= 0, head + " missing in\n" + flow);
		// Only the first match is taken, so head must be specific enough; the +2 keeps the closing
		// ); in the result.
		return flow.substring(i, flow.indexOf(");", i) + 2);
	}

	@Test
	void startPageIsTheHomeStep() {
		assertTrue(step("ns_browser(\"a\"").contains("\"action=Home\""), flow);
		assertTrue(flow.indexOf("ns_browser(\"a\"") < flow.indexOf("ns_link(\"click_lnk"));
	}

	@Test
	void clicksOnEachKindOfElementBecomeTheirSteps() {
		assertTrue(step("ns_link(\"click_lnk").contains("\"type=LINK\""));
		assertTrue(step("ns_link(\"click_img").contains("\"type=IMAGE_LINK\""));
		assertTrue(step("ns_button(\"click_b2").contains("\"content=B\""));
		assertTrue(step("ns_span(\"click_sp").contains("\"content=Hi\""));
		assertTrue(step("ns_map_area(\"click_ar").contains("\"csspath=area#ar\""));
		assertTrue(step("ns_link(\"click_dv").contains("\"type=ELEMENT\""));
		assertTrue(step("ns_button(\"click_kb").contains("\"csspath=button#kb\""), "a click with no mouse-down takes its own locators");
	}

	@Test
	void cssPathsEscapeIdsAndTellSiblingsApartByTheirElementPosition() {
		// CSS escapes a leading digit, so 9s becomes \39 followed by a space. The flow text holds
		// two backslashes because the C string escapes the one CSS needs.
		assertTrue(flow.contains("\"csspath=span#\\\\39 s\""), flow);
		assertTrue(flow.contains("\"csspath=html > body > b:nth-child(4)\""), flow);
		assertTrue(flow.contains("\"csspath=p#tx > i:nth-child(1)\""), flow);
	}

	@Test
	void rightClickIsRecordedOnMouseDownAlone() {
		assertTrue(step("ns_span(\"click_rs").contains("\"content=Menu\""));
	}

	@Test
	void doubleClickMarksTheOneRecordedClickAndRepeatsInsideTheGateAreDropped() {
		assertTrue(step("ns_link(\"click_dd").contains("\"action=dblclick\""));
		assertFalse(flow.contains("click_dd_2"), flow);
		assertFalse(flow.contains("click_tp"), "a triple click is dropped");
		assertFalse(flow.contains("click_cpx"), "no click is recorded while the checkpoint popup is open");
	}

	@Test
	void typingSelectionAndTextAreaBecomeFieldSteps() {
		assertTrue(step("ns_edit_field(\"enter_t1").contains("\"value=hello\""));
		assertTrue(step("ns_edit_field(\"enter_s1").contains("\"value=query\""));
		assertTrue(step("ns_list(\"enter_sel").contains("\"content=b\""));
		assertTrue(step("ns_list(\"enter_ms").contains("\"content=x, z\""));
		assertTrue(step("ns_text_area(\"enter_ta").contains("\"value=long text\""));
	}

	@Test
	void passwordsAndValuesMatchingTheRegexAreWrittenEncrypted() {
		// pw is encrypted as a password, while cc and ur are encrypted only because their values
		// match card-\d+; none of the plain values may appear anywhere in flow.
		assertTrue(step("ns_edit_field(\"enter_pw").contains("\"value=ns_decrypt(\\\""));
		assertTrue(step("ns_edit_field(\"enter_cc").contains("\"value=ns_decrypt(\\\""));
		assertTrue(step("ns_edit_field(\"enter_ur").contains("\"value=ns_decrypt(\\\""));
		assertFalse(flow.contains("secret") || flow.contains("card-1234") || flow.contains("card-5678"), flow);
	}

	@Test
	void aPastedValueIsRecordedOnBlur() {
		assertTrue(step("ns_edit_field(\"enter_t2").contains("\"value=pasted\""));
	}

	@Test
	void tabAndEnterKeysAreRecorded() {
		assertTrue(step("ns_key_event(\"keyTab").contains("\"value=9\""));
		assertTrue(step("ns_key_event(\"keyEnter").contains("\"value=13\""));
		assertTrue(flow.indexOf("keyTab") < flow.indexOf("keyEnter"));
	}

	@Test
	void hoverScrollAndCheckpointAreRecorded() {
		assertTrue(step("ns_mouse_hover(").contains("\"csspath=div#dv\""));
		assertTrue(step("ns_scroll(").contains("\"SCROLLPAGEY=20.0\""));
		assertTrue(step("ns_js_checkpoint(\"cp1\"").contains("\"cssPath=span#sp\""));
		// In cp2's value, the quotes, the backslash and the newline each gain a backslash inside
		// the quoted value.
		assertTrue(step("ns_js_checkpoint(\"cp2\"").contains("\"value=\\\"say \\\"hi\\\" a\\\\b\\nc\\\"\""), flow);
	}

	@Test
	void aFieldLeftIsRecordedOnTheNextFocusEvenWhenRefocusedAndACheckboxAsACheckbox() {
		assertTrue(step("ns_edit_field(\"change_fa").contains("\"value=filled\""), flow);
		assertTrue(flow.contains("ns_check_box(\"change_cb") && !flow.contains("ns_edit_field(\"change_cb"), flow);
	}

	@Test
	void aChosenFileIsRecordedAndCopiedIntoTheScriptFolder() throws Exception {
		assertTrue(step("ns_browse_file(\"click_f").contains("/up.txt\""));
		assertEquals("data", Recorder.read("up.txt"));
	}

	/** A typed name with "..", a link leading out, and "up" at the top are all kept in the chooser's folder. */
	@Test
	void theFileChooserKeepsToTheWorkFolder() throws Exception {
		File root = Files.createTempDirectory("chooser").toFile();
		Files.createDirectories(root.toPath().resolve("sub"));
		// out points at the temp folder's parent, outside root, so the view must refuse to
		// traverse it.
		Files.createSymbolicLink(root.toPath().resolve("out"), root.toPath().getParent());
		FileSystemView view = new RestrictedFileSystemView(FileSystemView.getFileSystemView(), root);
		assertNull(view.getChild(root, "../x.txt"));
		assertFalse(view.isTraversable(new File(root, "out")));
		// root has no parent in this view, while a subfolder's parent is root itself.
		assertNull(view.getParentDirectory(root));
		assertEquals(root, view.getParentDirectory(new File(root, "sub")));
	}

	@Test
	void toolbarNavigationIsRecordedAsBrowserSteps() {
		// indexOf gives -1 for a missing action, so a missing step breaks the chain just as a
		// wrong order does.
		int back = flow.indexOf("\"action=Back\""), fwd = flow.indexOf("\"action=Forward\""), ref = flow.indexOf("\"action=Refresh\"");
		assertTrue(flow.indexOf("click_nx") < back && back < fwd && fwd < ref && ref < flow.indexOf("\"action=Stop\""), flow);
	}

	@Test
	void switchingAndClosingTabsAreRecorded() {
		assertTrue(flow.indexOf("ns_tab_action(BACKWARD, 1);") < flow.indexOf("ns_tab_action(CLOSE_TAB, 1);"), flow);
		assertTrue(flow.indexOf("ns_link(\"click_pop") < flow.indexOf("ns_tab_action(BACKWARD, 1);"), flow);
	}

	@Test
	void commentAndCustomTransactionStandBeforeTheNextStep() {
		int comment = flow.indexOf("// first note"), start = flow.indexOf("ns_start_transaction(\"T1\");");
		assertTrue(flow.indexOf("ns_browser(\"a\"") < comment && comment < flow.indexOf("ns_link(\"click_lnk"), flow);
		// start > 0 rules out a missing T1 start; its end with NS_AUTO_STATUS only has to appear
		// somewhere.
		assertTrue(start > 0 && start < flow.indexOf("ns_link(\"click_lnk") && flow.contains("ns_end_transaction(\"T1\", NS_AUTO_STATUS);"));
	}

	@Test
	void theScriptFilesAreWrittenForC() throws Exception {
		assertTrue(flow.contains("void flow()\n{"));
		assertTrue(Recorder.read(".script.type").contains("SCRIPT_TYPE=C\nSCRIPT_SUB_TYPE=CLICK_AND_SCRIPT"));
		assertTrue(Recorder.read("init_script.c").contains("int init_script()"));
		assertTrue(Recorder.read("exit_script.c").contains("int exit_script()"));
		// registrations.spec must hold exactly two newlines and nothing else.
		assertEquals("\n\n", Recorder.read("registrations.spec"));
		assertTrue(Recorder.read("runlogic.xml").contains("<Flow name=\"flow\"/>"));
	}
}
