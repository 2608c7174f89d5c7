/*
 * Reloads the active tab's page on Ctrl/Command+R, and records a Refresh element against that
 * browser before the reload, so the record comes ahead of the navigation it triggers.
 */
package com.ixrorio.actions;

import com.ixrorio.browser.Utils;
import com.ixrorio.resources.ResourceLoader;
import com.ixrorio.widgets.BrowsersTabbedPane;
import com.teamdev.jxbrowser.Browser;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public class RefreshAction extends BrowserAction {

	public RefreshAction(BrowsersTabbedPane pane) {
		super(pane, "Refresh");
		putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_R, MENU_ACR_KEY));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Browser browser = getTabbedPane().getActiveBrowser();
		// Unlike back and forward, nothing is checked first: every call records and refreshes,
		// even while a page is still loading.
		Utils.addBrowserElement(browser, "Refresh");
		browser.refresh();
	}

	public static final Icon ICON_NORMAL = ResourceLoader
			.loadIcon("browserRefresh.png");
	public static final Icon ICON_SELECTED = ResourceLoader
			.loadIcon("browserRefreshSel.png");

	private static final long serialVersionUID = 1L;
}
