package com.ixrorio.chromium.browser;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.dom.InputElement;
import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.dom.event.MouseEvent;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.dom.DomKeyCode;

class ClickAndScriptCTest {
	@Test
	void explore() throws Exception {
		Path page = Files.createTempFile("cs", ".html");
		Files.writeString(page, "<html><head><title>P</title></head><body>"
				+ "<a id='lnk' href='#x'>Go</a><a id='pop' href='?p=1' target='_blank'>Pop</a>"
				+ "<button id='b2'>B</button><span id='sp'>Hi</span>"
				+ "<div id='dv'>Div</div><input id='t1' type='text'><input id='t2' type='text'><input id='f' type='file'>"
				+ "</body></html>");
		Path upload = Files.writeString(Path.of(System.getenv("NS_WDIR"), "up.txt"), "data");
		Recorder.start("WebClickAndScript", page.toUri().toString(), Map.of("encryptSensitiveInfo", true,
				"sensitiveInfoRegex", List.of("card-\\d+"), "recordMouseHover", true, "recordScrollEvent", true, "enableCheckPoint", true));
		Document d = Recorder.document();
		JsObject w = Recorder.browser().mainFrame().get().executeJavaScript("window");
		System.out.println("PROPS " + w.propertyNames());
		// comment
		Recorder.answerDialogs(JOptionPane.CLOSED_OPTION);
		SwingUtilities.invokeLater(() -> { try { Recorder.press("Comment Recording"); } catch (Exception e) {} });
		Recorder.waitFor(() -> Recorder.inWindow("Add comments", JTextArea.class) != null);
		SwingUtilities.invokeAndWait(() -> { Recorder.inWindow("Add comments", JTextArea.class).setText("my note");
			for (JButton b : all(Recorder.inWindow("Add comments", JTextArea.class).getRootPane(), JButton.class)) if (b.getText().equals("OK")) b.doClick(); });
		Recorder.answerDialogs(JOptionPane.YES_OPTION);
		// transaction
		Recorder.press("Add Transaction");
		Recorder.waitFor(() -> Recorder.inWindow("Transaction", JTextField.class) != null);
		SwingUtilities.invokeAndWait(() -> { Recorder.inWindow("Transaction", JTextField.class).setText("T1");
			for (JButton b : all(Recorder.inWindow("Transaction", JTextField.class).getRootPane(), JButton.class)) if (b.getText().equals("ADD")) b.doClick(); });
		Thread.sleep(300);
		Recorder.click(Recorder.element("a", "lnk"));
		// right click
		Thread.sleep(600);
		Element sp = Recorder.element("span", "sp");
		sp.dispatch(d.createMouseEvent(EventType.MOUSE_DOWN, MouseEvent.Button.RIGHT, 1, 1, 1));
		// gate
		Recorder.click(Recorder.element("button", "b2"));
		Element dv = Recorder.element("div", "dv");
		dv.dispatch(d.createMouseEvent(EventType.MOUSE_DOWN, MouseEvent.Button.LEFT, 1, 1, 1));
		dv.dispatch(d.createMouseEvent(EventType.CLICK, MouseEvent.Button.LEFT, 1, 1, 1));
		dv.dispatch(d.createMouseEvent(EventType.DOUBLE_CLICK, MouseEvent.Button.LEFT, 2, 1, 1));
		// keys
		Element t1 = Recorder.element("input", "t1");
		t1.dispatch(d.createKeyEvent(EventType.KEY_DOWN, DomKeyCode.TAB));
		t1.dispatch(d.createKeyEvent(EventType.KEY_DOWN, DomKeyCode.ENTER));
		Thread.sleep(1700);
		// paste
		Element t2 = Recorder.element("input", "t2");
		t2.dispatch(d.createEvent(EventType.FOCUS));
		w.call("pasteEvtCallbackObject.handleEvent", Map.of("target", t2), "");
		((InputElement) t2).value("pasted");
		t2.dispatch(d.createEvent(EventType.BLUR));
		Recorder.type(t1, "card-1234");
		// hover
		dv.dispatch(d.createMouseEvent(EventType.MOUSE_OVER, MouseEvent.Button.LEFT, 0, 1, 1));
		w.call("domInsertCallback.onDomAdd", Map.of());
		w.call("scrollListenerObj.handleEvent", Map.of(), 10, 20, null);
		w.call("AddCheckPoint.saveCheckPoint", List.of(Map.of("checkPointName", "cp1", "valueType", "text", "operator", "=",
				"checkPointData", Map.of("value", "Hi", "property", "innerText", "cssPath", "span#sp"))));
		// file
		new Thread(() -> { try {
			Recorder.waitFor(() -> Recorder.inWindow("Open", JFileChooser.class) != null);
			SwingUtilities.invokeAndWait(() -> { JFileChooser fc = Recorder.inWindow("Open", JFileChooser.class); fc.setSelectedFile(upload.toFile()); fc.approveSelection(); });
		} catch (Exception e) { e.printStackTrace(); } }).start();
		Recorder.click(Recorder.element("input", "f"));
		// toolbar
		Recorder.browser().navigation().loadUrlAndWait(page.toUri() + "?n=2");
		Recorder.press("Backward Button"); Thread.sleep(500);
		Recorder.press("Forward Button"); Thread.sleep(500);
		Recorder.press("Refresh Button"); Thread.sleep(500);
		Recorder.press("Stop Button"); Thread.sleep(500);
		// tabs
		Recorder.click(Recorder.element("a", "pop"));
		Thread.sleep(1500);
		var tabs = Recorder.frame().tabbedPane.getTabs();
		System.out.println("TABS " + tabs.size());
		SwingUtilities.invokeAndWait(() -> { JLabel l = all(tabs.get(0).getCaption(), JLabel.class).get(0);
			l.dispatchEvent(new java.awt.event.MouseEvent(l, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)); });
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(() -> { for (JButton b : all(tabs.get(1).getCaption(), JButton.class)) if (b.getText().equals("X")) b.doClick(); });
		Thread.sleep(1000);
		Recorder.stop();
		System.out.println(Recorder.read("flow.c"));
	}

	static <T> List<T> all(Container c, Class<T> type) {
		List<T> out = new java.util.ArrayList<>();
		for (java.awt.Component x : c.getComponents()) {
			if (type.isInstance(x)) out.add(type.cast(x));
			if (x instanceof Container) out.addAll(all((Container) x, type));
		}
		return out;
	}
}
