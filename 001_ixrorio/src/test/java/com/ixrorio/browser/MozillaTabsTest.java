package com.ixrorio.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The Mozilla recorder's File and Help menus and their keys: About, New Tab (recorded
 * like the first tab), Close Tab; Cancel Recording closes the window. Each tab's header shows its own
 * browser's title.
 */
class MozillaTabsTest {

	@Test
	void menusOpenAboutAndTabsAndCancelCloses() throws Exception {
		Moz.start("WebClickAndScript", Map.of(
				"/", "<html><head><title>One</title></head><body>one</body></html>",
				"/two", "<html><head><title>Two</title></head><body><a id='l' href='/'>back</a></body></html>"), "/");
		SwingUtilities.invokeLater(() -> menu("Help", "About Ixrorio Browser").doClick());
		Moz.waitFor(() -> about() != null);
		SwingUtilities.invokeAndWait(() -> about().dispose());

		key(KeyEvent.VK_T);
		Moz.waitFor(() -> Moz.frame().getBrowsersTabbedPane().getTabCount() == 2);
		go("/two");
		Moz.element("l").click();
		Moz.waitFor(() -> Moz.browser().getTitle().equals("One"));
		// the first tab's title changes: its own header label shows it, the new tab's keeps its own
		JTabbedPane tabs = (JTabbedPane) Moz.frame().getBrowsersTabbedPane().getTabPane();
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(0));
		go("/two");
		Moz.waitFor(() -> tabs.getTitleAt(0).startsWith("Two"));
		assertEquals("Two", label(tabs, 0));
		assertEquals("One", label(tabs, 1));
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
		SwingUtilities.invokeAndWait(() -> menu("File", "Close Tab").doClick());
		assertEquals(1, Moz.frame().getBrowsersTabbedPane().getTabCount());

		String flow = Moz.read("flow.c").replaceAll("\\s+", " ");
		assertTrue(flow.contains("\"content=back\""), flow);
		assertTrue(flow.contains("\"action=Close Tab\", \"title=One\""), flow);

		Moz.press("CancelRecording");
		assertEquals(1, Utils.RECORDER_STATE);
		assertTrue(!Moz.frame().isDisplayable());
	}

	/** Types the page's address into the address box and enters it. */
	static void go(String path) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JTextField box = Moz.find(Moz.frame(), JTextField.class);
			box.setText(Moz.base + path);
			box.postActionEvent();
		});
	}

	/** The header label of tab i. */
	static String label(JTabbedPane tabs, int i) {
		return Moz.find((Container) tabs.getComponentAt(i), JLabel.class).getText();
	}

	static JMenuItem menu(String menu, String item) {
		for (int i = 0; i < Moz.frame().getJMenuBar().getMenuCount(); i++)
			for (int k = 0; Moz.frame().getJMenuBar().getMenu(i).getText().equals(menu) && k < Moz.frame().getJMenuBar().getMenu(i).getItemCount(); k++)
				if (Moz.frame().getJMenuBar().getMenu(i).getItem(k) != null && item.equals(Moz.frame().getJMenuBar().getMenu(i).getItem(k).getText()))
					return Moz.frame().getJMenuBar().getMenu(i).getItem(k);
		return null;
	}

	/** The menu key with this letter, pressed in the window. */
	static void key(int code) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JRootPane root = Moz.frame().getRootPane();
			root.dispatchEvent(new KeyEvent(root, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, code, KeyEvent.CHAR_UNDEFINED));
		});
	}

	static JDialog about() {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().startsWith("About"))
				return (JDialog) w;
		return null;
	}
}
