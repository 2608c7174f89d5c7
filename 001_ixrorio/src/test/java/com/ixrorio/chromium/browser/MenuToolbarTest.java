/*
 * Runs one WebClickAndScript recording over two local files and exercises the toolbar and menus on
 * it. Pause and resume toggle each other's buttons and log one pause/resume pair, and the comment
 * dialog refuses a pipe. The Go and View menus navigate by index, About shows a version label, and
 * zoom and DevTools act on the browser. Finally the flow must hold the comment before the click
 * and nothing from the menu navigation.
 */
package com.ixrorio.chromium.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrorio.actions.AboutDialog;
import com.ixrorio.browser.Utils;
import com.teamdev.jxbrowser.internal.BrowserImpl;

import java.awt.Component;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Pause/resume, the comment dialog, the View, Go and Help menus, zoom and DevTools, on one recording. */
class MenuToolbarTest {

	@Test
	void toolbarAndMenusActOnTheRecording() throws Exception {
		Path dir = Files.createTempDirectory("menu");
		Files.writeString(dir.resolve("one.html"), "<html><head><title>One</title></head><body><a id='next' href='two.html'>next</a></body></html>");
		Files.writeString(dir.resolve("two.html"), "<html><head><title>Two</title></head><body>two</body></html>");
		Recorder.start("WebClickAndScript", dir.resolve("one.html").toUri().toString(), Map.of());
		// The frame's title is kept so its menu bar can be found later by window title.
		String title = Recorder.frame().getTitle();

		Recorder.press("Pause Recording");
		assertFalse(Recorder.button("Pause Recording").isEnabled());
		assertTrue(Recorder.button("Resume Recording").isEnabled());
		Recorder.press("Resume Recording");
		assertTrue(Recorder.button("Pause Recording").isEnabled());
		assertFalse(Recorder.button("Resume Recording").isEnabled());
		// One pause and one resume were logged, and the resume time is not earlier than the pause.
		assertEquals(1, Utils.getPauseTimeList().size());
		assertTrue(Utils.getResumeTimeList().get(0) >= Utils.getPauseTimeList().get(0));

		// a comment holding '|' is refused and the dialog stays open; a plain one is kept
		Recorder.answerDialogs(JOptionPane.CLOSED_OPTION);
		Recorder.pressLater("Comment Recording");
		Recorder.waitFor(() -> Recorder.inWindow("Add comments", JTextArea.class) != null);
		JTextArea area = Recorder.inWindow("Add comments", JTextArea.class);
		AbstractButton ok = Recorder.button("Add comments", "OK");
		// invokeLater is used because OK with a pipe raises an error option pane that this thread
		// answers afterwards; waiting on the event thread here would not return until that pane
		// was closed.
		SwingUtilities.invokeLater(() -> {
			area.setText("a|b");
			ok.doClick();
		});
		Recorder.waitFor(() -> Recorder.inWindow("Ixrorio Browser", JOptionPane.class) != null);
		JOptionPane error = Recorder.inWindow("Ixrorio Browser", JOptionPane.class);
		assertTrue(error.getMessage().toString().contains("Do not add pipe(|)"));
		SwingUtilities.invokeAndWait(() -> error.setValue(JOptionPane.OK_OPTION));
		// The refused comment added nothing to scriptListForComment.
		assertTrue(Utils.scriptListForComment.isEmpty());
		SwingUtilities.invokeAndWait(() -> {
			// A two-line comment becomes one entry, and each of its lines is written as its own //
			// line in the flow.
			area.setText("checked\nsecond");
			ok.doClick();
		});
		assertEquals(1, Utils.scriptListForComment.size());
		Recorder.answerDialogs(JOptionPane.YES_OPTION);

		Recorder.click(Recorder.element("A", "next"));
		Recorder.waitFor(() -> Recorder.browser().title().equals("Two") && !Recorder.browser().navigation().isLoading());
		JMenuBar bar = Recorder.inWindow(title, JMenuBar.class);
		// Back and forward are checked by page title, waiting each time until loading ends.
		SwingUtilities.invokeAndWait(() -> bar.getMenu(2).getItem(1).doClick()); // Go > backward
		Recorder.waitFor(() -> Recorder.browser().title().equals("One"));
		SwingUtilities.invokeAndWait(() -> bar.getMenu(2).getItem(2).doClick()); // Go > forward
		Recorder.waitFor(() -> Recorder.browser().title().equals("Two") && !Recorder.browser().navigation().isLoading());
		// two.html is rewritten on disk before the refresh, so the new title proves the page was
		// loaded again.
		Files.writeString(dir.resolve("two.html"), "<html><head><title>Two again</title></head><body>two</body></html>");
		SwingUtilities.invokeAndWait(() -> bar.getMenu(1).getItem(0).doClick()); // View > refresh
		Recorder.waitFor(() -> Recorder.browser().title().equals("Two again") && !Recorder.browser().navigation().isLoading());
		SwingUtilities.invokeAndWait(() -> bar.getMenu(2).getItem(0).doClick()); // Go > stop
		assertFalse(Recorder.browser().navigation().isLoading());

		// About is opened with invokeLater and found by polling, so the test thread never waits on
		// the event thread while the dialog is up.
		SwingUtilities.invokeLater(() -> bar.getMenu(3).getItem(0).doClick()); // Help > About
		Recorder.waitFor(() -> about() != null);
		List<String> labels = new ArrayList<>();
		for (Component c : about().getContentPane().getComponents())
			if (c instanceof JLabel)
				labels.add(((JLabel) c).getText());
		assertTrue(labels.contains("Version 1.0 (build# 7)"), labels.toString());
		SwingUtilities.invokeAndWait(() -> about().dispose());

		Recorder.press("zoomIn Button");
		// One zoom-in step raises the level to 0.5, and one zoom-out step returns it to 0.0.
		assertEquals(0.5, Recorder.browser().zoom().level().value());
		Recorder.press("zoomOut Button");
		assertEquals(0.0, Recorder.browser().zoom().level().value());
		Recorder.press("DevTools");
		// devToolsShown is read from BrowserImpl to see that the DevTools button opened the tools.
		assertTrue(((BrowserImpl) Recorder.browser()).devToolsShown);

		Recorder.stop();
		String flow = Recorder.read("flow.c");
		assertTrue(flow.contains("// checked\n    // second"), flow);
		assertTrue(flow.indexOf("// checked") < flow.indexOf("ns_link"), flow);
		assertFalse(flow.contains("action=Back"), "menu items record nothing: " + flow);
	}

	/**
	 * Returns the first showing AboutDialog among all windows, or null when none is showing; it is
	 * used both for the wait and for reading the labels.
	 */
	private static AboutDialog about() {
		for (Window w : Window.getWindows())
			if (w instanceof AboutDialog && w.isShowing())
				return (AboutDialog) w;
		return null;
	}
}
