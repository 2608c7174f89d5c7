/*
 * Pauses recording by reflectively calling eventPause on MainFrame.scriptMain, then disables
 * itself and enables MainFrame.resumeRecordingAction, so the two actions take turns. The toggle
 * runs even when the call fails, because failures are only logged.
 */
package com.ixrorio.actions;

import com.ixrorio.browser.MainFrame;
import com.ixrorio.browser.Utils;
import com.ixrorio.resources.ResourceLoader;
import com.ixrorio.widgets.BrowsersTabbedPane;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.ImageIcon;

public class PauseRecordingAction extends BrowserAction {

  public PauseRecordingAction(BrowsersTabbedPane pane) {
    super(pane, "PauseRecording");
    setEnabled(true);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      // eventPause must be declared on the runtime class of MainFrame.scriptMain itself; inherited
      // methods are not found.
      Method meth = MainFrame.scriptMain.getClass().getDeclaredMethod("eventPause");
      meth.invoke(MainFrame.scriptMain);
    } catch (Exception e1) {
      Utils.scriptLog.stackTraceLog("PauseRecordingAction", "actionPerformed", "", "", "Exception: ", e1);
    }    
    // These calls come after the try, so the enable swap happens whether or not the reflective
    // call succeeded.
    setEnabled(false);
    MainFrame.resumeRecordingAction.setEnabled(true);
  }

  public static final ImageIcon ICON_NORMAL = ResourceLoader.loadIcon("PauseRecording.png");
  public static final ImageIcon ICON_SELECTED = ResourceLoader.loadIcon("PauseRecordingSel.png");

  private static final long serialVersionUID = 1L;
}
