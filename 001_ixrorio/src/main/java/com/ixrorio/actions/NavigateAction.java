/*
 * Records a Navigate element against the active browser and then loads the URL fixed at
 * construction, so each different target needs its own action instance.
 */
package com.ixrorio.actions;

import com.ixrorio.browser.Utils;
import com.ixrorio.widgets.BrowsersTabbedPane;
import com.teamdev.jxbrowser.Browser;

import java.awt.event.ActionEvent;

public class NavigateAction extends BrowserAction {

  private String url;

  public NavigateAction(BrowsersTabbedPane pane, String url) {
    super(pane, "Navigate");
    this.url = url;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Browser browser = getTabbedPane().getActiveBrowser();
    Utils.addBrowserElement(browser, "Navigate");
    browser.navigate(url);
  }

  private static final long serialVersionUID = 1L;
}
