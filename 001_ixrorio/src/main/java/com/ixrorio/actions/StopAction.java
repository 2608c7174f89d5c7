/*
 * Stops the current load in the active tab's browser, bound to Escape with no modifier, after
 * recording a Stop element against that browser.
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

public class StopAction extends BrowserAction {

	public StopAction(BrowsersTabbedPane pane) {
		super(pane, "Stop");
		// A modifier of 0 makes plain Escape the accelerator, with no Ctrl, Alt or Shift held.
		putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Browser browser = getTabbedPane().getActiveBrowser();
		Utils.addBrowserElement(browser, "Stop");
		browser.stop();
	}

	public static final Icon ICON_NORMAL = ResourceLoader
			.loadIcon("browserStop.png");
	public static final Icon ICON_SELECTED = ResourceLoader
			.loadIcon("browserStopSel.png");

	private static final long serialVersionUID = 1L;
}
