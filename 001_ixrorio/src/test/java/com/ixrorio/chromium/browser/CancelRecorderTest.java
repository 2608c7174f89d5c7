/*
 * Records one click on a temporary page, then presses Cancel twice from the toolbar and exits
 * through the frame's menu, checking the recorder state, the frame and the debug log after each
 * step. Writing debugFlag=on into etc/ixrorio.conf before start, and deleting the old log, means
 * every xpra stop line counted later comes from this run. The order matters: the first Cancel is
 * answered No, the second Yes, and the final exit must see the cancelled state.
 */
package com.ixrorio.chromium.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrorio.browser.Utils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import pac1.Bean.Config;

/** Cancel from the toolbar and closing the window through File > Exit: No keeps recording; Yes writes no script. */
class CancelRecorderTest {

	@Test
	void cancelMarksTheRecordingStopsXpraAndTheClosedWindowWritesNothing() throws Exception {
		Path work = Paths.get(Config.getWorkPath());
		Files.createDirectories(work.resolve("etc"));
		Files.writeString(work.resolve("etc/ixrorio.conf"), "debugFlag=on\n");
		Path log = work.resolve("logs/ScriptRecorder_debug.log");
		Files.deleteIfExists(log);
		Path page = Files.createTempFile("cancel", ".html");
		Files.writeString(page, "<html><head><title>C</title></head><body><a id='a' href='#x'>x</a></body></html>");
		Recorder.start("WebClickAndScript", page.toUri().toString(), Map.of());
		Recorder.click(Recorder.element("A", "a"));
		// Only the start of the logged command is fixed; anything after the tester socket
		// directory is not compared.
		String xpra = "Running [xpra, stop, --socket-dir=" + work + "/.tmp/xpra/tester";
		String title = Recorder.frame().getTitle();
		// Clicks the first item of the first menu in the frame's menu bar; it is run through
		// invokeAndWait so the Swing action ends on the event thread before the assertions.
		Runnable exit = () -> Recorder.inWindow(title, JMenuBar.class).getMenu(0).getItem(0).doClick();

		Recorder.answerDialogs(JOptionPane.NO_OPTION);
		Recorder.press("Cancel Recording");
		SwingUtilities.invokeAndWait(exit);
		// With dialogs answered No, neither Cancel nor exit changes anything: state stays 0, the
		// frame stays open, and no stop line is logged (a missing log also passes).
		assertEquals(0, Utils.RECORDER_STATE);
		assertTrue(Recorder.frame().isDisplayable());
		assertFalse(Files.exists(log) && Files.readString(log).contains(xpra));

		Recorder.answerDialogs(JOptionPane.YES_OPTION);
		Recorder.press("Cancel Recording");
		assertEquals(1, Utils.RECORDER_STATE);
		assertTrue(Files.readString(log).contains(xpra));
		assertTrue(Recorder.frame().isDisplayable(), "the toolbar leaves closing to the xpra session");

		SwingUtilities.invokeAndWait(exit);
		Recorder.waitFor(() -> Recorder.frame().isBrowserDisposed() && !Recorder.frame().isDisplayable());
		assertTrue(Recorder.browser().isClosed());
		assertFalse(Files.exists(Recorder.scriptDir().resolve("flow.c")));
		// Split with limit -1 keeps trailing empty pieces, so pieces minus one is the number of
		// matches: two stop lines give three pieces.
		assertEquals(2, Files.readString(log).split(java.util.regex.Pattern.quote(xpra), -1).length - 1);
	}
}
