/*
 * Moves the active tab's browser one step forward in its history, bound to Alt+Right. The action
 * is constructed disabled and does nothing until setEnabled(true) is called on it.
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
import javax.swing.Icon;
import javax.swing.KeyStroke;

public class GoForwardAction extends BrowserAction {

	public GoForwardAction(BrowsersTabbedPane pane) {
		super(pane, "Forward");
		setEnabled(false);
		putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_MASK));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Browser browser = getTabbedPane().getActiveBrowser();
		// Without a later history entry the action neither records a Forward element nor
		// navigates, so an enabled state that is out of date does no harm.
		if (browser.canGoForward()) {
			Utils.addBrowserElement(browser, "Forward");
			browser.goForward();
		}
	}

	public static final Icon ICON_NORMAL = ResourceLoader
			.loadIcon("browserForward.png");
	public static final Icon ICON_SELECTED = ResourceLoader
			.loadIcon("browserForwardSel.png");

	private static final long serialVersionUID = 1L;
}
