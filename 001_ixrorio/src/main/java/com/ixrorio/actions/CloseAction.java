/*
 * Closes the selected tab on Ctrl/Command+W, after first recording a Close Tab element against the
 * active browser.
 */
package com.ixrorio.actions;

import com.ixrorio.browser.Utils;
import com.ixrorio.widgets.BrowsersTabbedPane;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class CloseAction extends BrowserAction {

  public CloseAction(BrowsersTabbedPane pane) {
    super(pane, "Close Tab");
    putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W, MENU_ACR_KEY));
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Recording comes before removal, while the active browser is still the one in the tab being
    // closed.
    Utils.addBrowserElement(getTabbedPane().getActiveBrowser(), "Close Tab");
    getTabbedPane().removeCurrentSelectedBrowser();
  }

  private static final long serialVersionUID = 1L;
}
