/*
 * Navigates the active tab to the URL given at construction, bound to Ctrl/Command+H. Unlike the
 * other browser actions, it records only after the page finishes loading, and only when the
 * configured protocol is WebClickAndScript.
 */
package com.ixrorio.actions;

import com.ixrorio.browser.Utils;
import com.ixrorio.resources.ResourceLoader;
import com.ixrorio.widgets.BrowsersTabbedPane;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.mozilla.MozillaBrowser;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public class GoHomeAction extends BrowserAction {

	private String baseUrl;

	public static final String HOME_URL = "";

	public GoHomeAction(BrowsersTabbedPane pane, String url) {
		super(pane, "Home");
		putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_H, MENU_ACR_KEY));
		baseUrl = url;
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
    // The active browser is cast to MozillaBrowser to reach its three-argument navigate; a browser
    // of any other engine type would throw ClassCastException here.
    Browser browser = getTabbedPane().getActiveBrowser();
    ((MozillaBrowser)browser).navigate(baseUrl, null, 256L);
    // A thread of its own waits until the page is ready, so any recording happens only after the
    // load and the event thread is not blocked meanwhile.
    new Thread(new Runnable() {
      public void run() {
        browser.waitReady();
        // This check runs on the background thread, so the recording call also happens off the
        // event dispatch thread.
        if (Utils.getProtocol().equals("WebClickAndScript")) {
          Utils.addBrowserElement(browser, "Home");
        }
      }
    }).start();
	}

	public static final Icon ICON_NORMAL = ResourceLoader
			.loadIcon("browserHome.png");
	public static final Icon ICON_SELECTED = ResourceLoader
			.loadIcon("browserHomeSel.png");

	private static final long serialVersionUID = 1L;
}
