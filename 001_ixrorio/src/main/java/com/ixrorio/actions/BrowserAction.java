/*
 * Base for the browser actions: it stores the tabbed pane that subclasses query for the active
 * browser, and exposes the platform's menu shortcut modifier, Command or Ctrl, for their
 * accelerators.
 */
package com.ixrorio.actions;

import com.ixrorio.widgets.BrowsersTabbedPane;

import java.awt.Toolkit;

import javax.swing.AbstractAction;

public abstract class BrowserAction extends AbstractAction {

  boolean first = true ;

	protected static final int MENU_ACR_KEY = 
    Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

  private final BrowsersTabbedPane tabController;
	
	protected BrowsersTabbedPane getTabbedPane() {
		return tabController;
	}
	
	public BrowserAction(BrowsersTabbedPane pane, String name) {
		super(name);
		this.tabController = pane;
	}
	
	private static final long serialVersionUID = 1L;
	}
