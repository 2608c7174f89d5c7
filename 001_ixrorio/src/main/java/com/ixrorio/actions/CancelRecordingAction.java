/*
 * Forwards a cancel request to the object in MainFrame.scriptMain by reflectively invoking its
 * no-argument eventCancel method. Any failure, such as the method being absent or throwing, is
 * caught and written to the script log instead of reaching the event thread.
 */
package com.ixrorio.actions;

import com.ixrorio.browser.MainFrame;
import com.ixrorio.browser.Utils;
import com.ixrorio.resources.ResourceLoader;
import com.ixrorio.widgets.BrowsersTabbedPane;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.Icon;

public class CancelRecordingAction extends BrowserAction {
	private static final long serialVersionUID = 1L;

	private String baseUrl;

	public static final String HOME_URL = "";

	public CancelRecordingAction(BrowsersTabbedPane pane) {
		super(pane, "CancelRecording");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Resolved reflectively on the runtime class of MainFrame.scriptMain; getDeclaredMethod finds
			// only methods declared on that exact class, not inherited ones.
			Method meth = MainFrame.scriptMain.getClass().getDeclaredMethod("eventCancel");
			// An exception thrown inside eventCancel arrives wrapped in an
			// InvocationTargetException and is handled by the same catch.
			meth.invoke(MainFrame.scriptMain);
		} catch (Exception e1) {
			Utils.scriptLog.stackTraceLog("CancelRecordingAction", "actionPerformed", "", "", "Exception: ", e1);
		}
	}

	public static final Icon ICON_NORMAL = ResourceLoader.loadIcon("CancelRecording.png");
	public static final Icon ICON_SELECTED = ResourceLoader.loadIcon("CancelRecordingSel.png");
}
