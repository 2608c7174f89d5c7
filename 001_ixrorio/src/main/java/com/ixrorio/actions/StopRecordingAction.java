/*
 * Ends recording by reflectively calling the no-argument eventStop on MainFrame.scriptMain; unlike
 * the pause and resume actions, it changes no enabled state.
 */
package com.ixrorio.actions;

import com.ixrorio.browser.MainFrame;
import com.ixrorio.browser.Utils;
import com.ixrorio.resources.ResourceLoader;
import com.ixrorio.widgets.BrowsersTabbedPane;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.Icon;

public class StopRecordingAction extends BrowserAction {

  public StopRecordingAction(BrowsersTabbedPane pane) {
    super(pane, "StopRecording");
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      // eventStop must be declared on the runtime class of MainFrame.scriptMain itself; inherited
      // methods are not found.
      Method meth = MainFrame.scriptMain.getClass().getDeclaredMethod("eventStop");
      meth.invoke(MainFrame.scriptMain);
    } catch (Exception e1) {
      // Failures are logged instead of rethrown: a missing method, a null scriptMain or an
      // exception from eventStop never reaches the event thread and shows up only in the script
      // log.
      Utils.scriptLog.stackTraceLog("StopRecordingAction", "actionPerformed", "", "", "Exception: ", e1);
    }
  }

  public static final Icon ICON_NORMAL = ResourceLoader.loadIcon("StopRecording.png");
  public static final Icon ICON_SELECTED = ResourceLoader.loadIcon("StopRecordingSel.png");

  private static final long serialVersionUID = 1L;
}
