package com.ixrorio.chromium.browser;

import com.google.gson.Gson;
import com.ixrorio.browser.Utils;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.dom.InputElement;
import com.teamdev.jxbrowser.dom.SelectElement;
import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.dom.event.MouseEvent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import pac1.Bean.Config;

/**
 * Test helper: starts the Chromium recorder the way NSChromeBrowser.main does, from a profile the
 * test writes under the work folder (NS_WDIR, set by the build), plays user actions on the page
 * through the engine stand-in and answers the recorder's dialogs.
 */
public final class Recorder {
	static final String USER = "tester";
	/** Each test class runs in a JVM of its own and gets a script folder of its own. */
	static final String SCRIPT_PATH = "/work" + ProcessHandle.current().pid() + "/default/default/proj/sub/scripts/demo";

	private Recorder() {
	}

	/** Writes etc/version and the user's default profile, then runs main and waits for the start page. */
	static void start(String protocol, String url, Map<String, Object> settings) throws Exception {
		Path work = Paths.get(Config.getWorkPath());
		Files.createDirectories(work.resolve("etc"));
		Files.writeString(work.resolve("etc/version"), "VERSION 1.0\nBUILD 7\n");
		Map<String, Object> profile = new HashMap<>(settings);
		profile.put("url", url);
		profile.put("protocol", protocol);
		profile.put("scriptPath", SCRIPT_PATH);
		profile.put("scriptName", "demo");
		profile.put("flowName", "flow");
		Path prof = work.resolve(".tmp/xpra/" + USER + "/default.prof");
		Files.createDirectories(prof.getParent());
		Files.writeString(prof, new Gson().toJson(profile));
		answerDialogs(JOptionPane.YES_OPTION);
		NSChromeBrowser.main(new String[] {"", USER});
		waitFor(() -> frame() != null && !browser().navigation().isLoading());
	}

	static ChromeMainFrame frame() {
		return Utils.getNsChromeBrowser() == null ? null : Utils.getNsChromeBrowser().getChromeMainFrame();
	}

	static Browser browser() {
		return frame().getBrowserInstance();
	}

	static Document document() {
		return browser().mainFrame().get().document().get();
	}

	/** The element with this tag and id on the current page. */
	static Element element(String tag, String id) {
		return document().documentElement().get().findElementsByTagName(tag).stream()
				.filter(e -> e.attributeValue("id").equals(id)).findFirst().get();
	}

	/** The folder the writers put the script in. */
	static Path scriptDir() {
		return Paths.get(Utils.getScriptNameWithPath());
	}

	static String read(String name) throws Exception {
		return Files.readString(scriptDir().resolve(name), StandardCharsets.UTF_8);
	}

	/** Presses the toolbar button with this tool tip, as the user does. */
	static void press(String toolTip) throws Exception {
		SwingUtilities.invokeAndWait(() -> find(frame(), toolTip).doClick());
	}

	/** Presses the button without waiting, for buttons that open a modal dialog. */
	static void pressLater(String toolTip) {
		SwingUtilities.invokeLater(() -> find(frame(), toolTip).doClick());
	}

	/** Presses Stop Recording and waits until the recorder has written the script and closed. */
	static void stop() throws Exception {
		press("Stop Recording");
		waitFor(() -> frame().isBrowserDisposed() && !frame().isDisplayable());
	}

	/** A mouse-down, then a click, on the element; the recorder's 500 ms gate is waited out first. */
	static void click(Element el) throws Exception {
		Thread.sleep(600);
		Document d = el.document();
		el.dispatch(d.createMouseEvent(EventType.MOUSE_DOWN, MouseEvent.Button.LEFT, 1, 1, 1));
		el.dispatch(d.createMouseEvent(EventType.CLICK, MouseEvent.Button.LEFT, 1, 1, 1));
	}

	/** Focus, the typed value, then change and blur, as a browser reports typing into a field. */
	static void type(Element el, String text) {
		Document d = el.document();
		el.dispatch(d.createEvent(EventType.FOCUS));
		((InputElement) el).value(text);
		el.dispatch(d.createEvent(EventType.CHANGE));
		el.dispatch(d.createEvent(EventType.BLUR));
	}

	static void select(Element el, int option) {
		((SelectElement) el).options().get(option).select();
		el.dispatch(el.document().createEvent(EventType.CHANGE));
	}

	public static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 30_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	private static volatile int answer;
	private static Thread answering;

	/** Answers every option pane the recorder shows from now on with the given option; CLOSED_OPTION leaves them open. */
	static synchronized void answerDialogs(int option) {
		answer = option;
		if (answering != null)
			return;
		Thread t = answering = new Thread(() -> {
			while (true) {
				SwingUtilities.invokeLater(() -> {
					for (Window w : Window.getWindows()) {
						JOptionPane pane = w instanceof JDialog && w.isShowing() ? find((Container) w, JOptionPane.class) : null;
						if (pane != null && answer != JOptionPane.CLOSED_OPTION)
							pane.setValue(answer);
					}
				});
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** The toolbar button with this tool tip. */
	static AbstractButton button(String toolTip) {
		return find(frame(), toolTip);
	}

	/** The first component of this type in the showing dialog or frame with this title, or null. */
	static <T> T inWindow(String title, Class<T> type) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && title.equals(w instanceof JDialog ? ((JDialog) w).getTitle() : w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle() : ""))
				return find((Container) w, type);
		return null;
	}

	/** The button with this text in the showing window with this title. */
	static AbstractButton button(String title, String text) {
		return find((Container) inWindow(title, javax.swing.JRootPane.class), "text:" + text);
	}

	/** Answers the next file chooser ("Open") with this file, from another thread. */
	static void chooseLater(Path file) {
		new Thread(() -> {
			try {
				waitFor(() -> inWindow("Open", javax.swing.JFileChooser.class) != null);
				SwingUtilities.invokeAndWait(() -> {
					javax.swing.JFileChooser fc = inWindow("Open", javax.swing.JFileChooser.class);
					fc.setSelectedFile(file.toFile());
					fc.approveSelection();
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	static java.util.List<com.ixrorio.chromium.tabbedFactory.Tab> tabs() {
		try {
			java.lang.reflect.Field f = com.ixrorio.chromium.tabbedFactory.TabbedPane.class.getDeclaredField("tabs");
			f.setAccessible(true);
			return (java.util.List<com.ixrorio.chromium.tabbedFactory.Tab>) f.get(frame().tabbedPane);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Clicks the caption of tab i, as the user does to switch to it. */
	/** Opens the page's target=_blank link "pop" as a second tab, switches back to the first and closes the second. */
	static void popUpSwitchAndCloseTab() throws Exception {
		click(element("a", "pop"));
		waitFor(() -> tabs().size() == 2);
		Thread.sleep(500);
		selectTab(0);
		closeTab(1);
	}

	static void selectTab(int i) throws Exception {
		javax.swing.JLabel l = find(tabs().get(i).getCaption(), javax.swing.JLabel.class);
		SwingUtilities.invokeAndWait(() -> l.dispatchEvent(new java.awt.event.MouseEvent(l, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
	}

	/** Presses the "X" of tab i. */
	static void closeTab(int i) throws Exception {
		AbstractButton x = find(tabs().get(i).getCaption(), "text:X");
		SwingUtilities.invokeAndWait(x::doClick);
	}

	/** The button with this tool tip, or with this text when given as "text:...". */
	private static AbstractButton find(Container root, String toolTip) {
		for (Component c : root.getComponents()) {
			if (c instanceof AbstractButton && (toolTip.equals(((JComponent) c).getToolTipText()) || toolTip.equals("text:" + ((AbstractButton) c).getText())))
				return (AbstractButton) c;
			if (c instanceof Container) {
				AbstractButton b = find((Container) c, toolTip);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	public static <T> T find(Container root, Class<T> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
