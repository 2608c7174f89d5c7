/*
 * Moves the active tab's browser one step back in its history, bound to Alt+Left. The action is
 * constructed disabled and does nothing until setEnabled(true) is called on it.
 */
package com.ixrorio.actions;

import com.ixrorio.browser.Utils;
import com.ixrorio.resources.ResourceLoader;
import com.ixrorio.widgets.BrowsersTabbedPane;
import com.teamdev.jxbrowser.Browser;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class GoBackAction extends BrowserAction {

	public GoBackAction(BrowsersTabbedPane pane) {
		super(pane, "Back");
		setEnabled(false);
		putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_MASK));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Browser browser = getTabbedPane().getActiveBrowser();
		// The history check guards both steps, so nothing is recorded when there is no earlier
		// page, even if the action was left enabled.
		if (browser.canGoBack()) {
			Utils.addBrowserElement(browser, "Back");
			browser.goBack();
		}
	}

	public static final ImageIcon ICON_NORMAL = ResourceLoader
			.loadIcon("browserBack.png");
	public static final ImageIcon ICON_SELECTED = ResourceLoader
			.loadIcon("browserBackSel.png");

	private static final long serialVersionUID = 1L;
}
