/*
 * Asks the object held in MainFrame.scriptMain to handle a comment by reflectively calling its
 * no-argument eventComment method; unlike the pause and resume actions, it changes no enabled
 * state.
 */
package com.ixrorio.actions;

import com.ixrorio.browser.MainFrame;
import com.ixrorio.browser.Utils;
import com.ixrorio.resources.ResourceLoader;
import com.ixrorio.widgets.BrowsersTabbedPane;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.Icon;

public class CommentsRecordingAction extends BrowserAction {

  public CommentsRecordingAction(BrowsersTabbedPane pane) {
    super(pane, "Comments");
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      // Resolved reflectively; eventComment must be declared on the runtime class of
      // MainFrame.scriptMain itself.
      Method meth = MainFrame.scriptMain.getClass().getDeclaredMethod("eventComment");
      meth.invoke(MainFrame.scriptMain);
    } catch (Exception e1) {
      // Any failure, including a missing method, a null scriptMain or an exception thrown inside
      // eventComment, is logged here and does not reach the event thread.
      Utils.scriptLog.stackTraceLog("CommentsRecordingAction", "actionPerformed", "", "", "Exception: ", e1);
    }
  }

  public static final Icon ICON_NORMAL = ResourceLoader.loadIcon("CommentRecording.png");
  public static final Icon ICON_SELECTED = ResourceLoader.loadIcon("CommentRecordingSel.png");

  private static final long serialVersionUID = 1L;
}
