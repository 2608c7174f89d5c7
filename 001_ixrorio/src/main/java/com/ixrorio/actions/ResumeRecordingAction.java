/*
 * Resumes recording by reflectively calling eventResume on MainFrame.scriptMain, then disables
 * itself and re-enables MainFrame.pauseRecordingAction. It is constructed disabled, so it stays
 * unusable until the pause action enables it.
 */
package com.ixrorio.actions;

import com.ixrorio.browser.MainFrame;
import com.ixrorio.browser.Utils;
import com.ixrorio.resources.ResourceLoader;
import com.ixrorio.widgets.BrowsersTabbedPane;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.Icon;

public class ResumeRecordingAction extends BrowserAction {

  public ResumeRecordingAction(BrowsersTabbedPane pane) {
    super(pane, "ResumeRecording");
    setEnabled(false);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      // eventResume must be declared on the runtime class of MainFrame.scriptMain itself; inherited
      // methods are not found.
      Method meth = MainFrame.scriptMain.getClass().getDeclaredMethod("eventResume");
      meth.invoke(MainFrame.scriptMain);
    } catch (Exception e1) {
      Utils.scriptLog.stackTraceLog("ResumeRecordingAction", "actionPerformed", "", "", "Exception: ", e1);
    }
    // The swap runs after the try whether or not eventResume succeeded, so once this returns,
    // resume is disabled and pause is enabled.
    setEnabled(false);
    MainFrame.pauseRecordingAction.setEnabled(true);
  }

  public static final Icon ICON_NORMAL = ResourceLoader.loadIcon("ResumeRecording.png");
  public static final Icon ICON_SELECTED = ResourceLoader.loadIcon("ResumeRecordingSel.png");

  private static final long serialVersionUID = 1L;
}
