package com.ixrorio.browser;

import com.ixrorio.chromium.browser.Recorder;
import com.sun.net.httpserver.HttpServer;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.MozDocument;
import com.teamdev.jxbrowser.dom.DOMElement;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;

import org.w3c.dom.Node;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;
import javax.swing.SwingUtilities;

/**
 * Test helper for the Mozilla recorder: serves pages from localhost, starts it through
 * NSBrowserLauncher as a user would, presses its toolbar buttons and reads the written files.
 */
final class Moz {
	/** Each test class runs in a JVM of its own and gets a script folder of its own. */
	static final String SCRIPT_PATH = "/work" + ProcessHandle.current().pid() + "/default/default/proj/sub/scripts/demo";
	static NSBrowserLauncher launcher;
	static String base;

	private Moz() {
	}

	/** Serves the pages (path to html, or "->path" for a redirect setting a cookie) on localhost and starts the recorder on the first path. */
	static void start(String protocol, Map<String, String> pages, String first) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", x -> {
			String page = pages.get(x.getRequestURI().getPath());
			byte[] body = (page == null ? "" : page).getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().add("Content-Type", "text/html");
			if (page != null && page.startsWith("->")) {
				x.getResponseHeaders().add("Location", page.substring(2));
				x.getResponseHeaders().add("Set-Cookie", "k=v");
				body = new byte[0];
			}
			x.sendResponseHeaders(page == null ? 404 : page.startsWith("->") ? 302 : 200, body.length == 0 ? -1 : body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
		launcher = NSBrowserLauncher.launch(base + first, SCRIPT_PATH, "flow", protocol);
		waitFor(() -> launcher.nsBrowser != null && launcher.nsBrowser.frame.isShowing());
	}

	static MainFrame frame() {
		return launcher.nsBrowser.frame;
	}

	static Browser browser() {
		return frame().getBrowsersTabbedPane().getActiveBrowser();
	}

	/** The element with this id on the page (or its frame), once the recorder's listeners are on it. */
	static DOMElement element(String id) throws Exception {
		return element(browser().getDocument(), id);
	}

	static DOMElement element(org.w3c.dom.Document d, String id) throws Exception {
		Field listeners = MozDocument.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		waitFor(() -> {
			try {
				return ((Map<?, ?>) listeners.get(d)).containsKey(d.getDocumentElement());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
		Thread.sleep(200);
		return (DOMElement) d.getElementById(id);
	}

	/** A change event on the field, as a browser sends when the user leaves an edited field. */
	static void change(Object el) {
		Event e = ((DocumentEvent) ((Node) el).getOwnerDocument()).createEvent("Events");
		e.initEvent("change", true, true);
		((EventTarget) el).dispatchEvent(e);
	}

	/** Presses the toolbar button with this tool tip (or text), as the user does. */
	static void press(String toolTip) throws Exception {
		SwingUtilities.invokeAndWait(() -> find(frame(), toolTip).doClick());
	}

	/** Presses Stop Recording and waits until the recorder has closed. */
	static void stop() throws Exception {
		press("StopRecording");
		waitFor(() -> !frame().isDisplayable());
	}

	static String read(String name) throws Exception {
		return Files.readString(Paths.get(Utils.getScriptNameWithPath(), name), StandardCharsets.UTF_8);
	}

	static AbstractButton find(Container c, String toolTip) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && (toolTip.equals(((AbstractButton) k).getToolTipText()) || toolTip.equals(((AbstractButton) k).getText())))
				return (AbstractButton) k;
			if (k instanceof Container && find((Container) k, toolTip) != null)
				return find((Container) k, toolTip);
		}
		return null;
	}

	static <T> T find(Container c, Class<T> type) {
		return Recorder.find(c, type);
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		Recorder.waitFor(condition);
	}
}
