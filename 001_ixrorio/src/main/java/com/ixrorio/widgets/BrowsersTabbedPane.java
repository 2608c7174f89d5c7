package com.ixrorio.widgets;

import com.ixrorio.actions.CloseAction;
import com.ixrorio.resources.ResourceLoader;
import com.teamdev.jxbrowser.Browser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * The browsers list must stay index-aligned with the tabs, because titles, removal and the active
 * browser all look up a browser by tab index.
 */
public class BrowsersTabbedPane {

	public BrowsersTabbedPane() {
		// This sets a look-and-feel default shared by the whole application, not just this pane.
		UIManager.put("TabbedPane.contentBorderInsets", new Insets(0, 0, 0, 0));
	}

	/**
	 * Returns the tabbed pane.
	 * 
	 * @return the tab pane.
	 */
	public Component getTabPane() {
		return tabPane;
	}

	/**
	 * Adds a new browser in sub tab panel.
	 * 
	 * @param browser
	 *            the browser view instance to be added.
	 */
	public void addBrowser(final Browser browser) {
		// The browser is appended before its tab is added, so both lists grow at the same index.
		browsers.add(browser);
		final JPanel panel = setupTab(browser);
		tabPane.addTab("Untitled", panel);
		tabPane.setSelectedIndex(tabPane.getTabCount() - 1);
		tabPane.setSelectedComponent(panel);
	}

	/**
	 * Updates the title label and the tab title of the given browser.
	 * 
	 * @param browser
	 *            the browser whose tab title needs to be updated.
	 * @param titleForTabbedPane
	 *            the text for the title label.
	 * @param titleForTab
	 *            the text for the tab.
	 */
	public void updateTitle(final Browser browser, final String titleForTabbedPane, final String titleForTab) {
		// The index is looked up when the task runs. If the browser has been removed by then,
		// indexOf returns -1 and getComponentAt throws.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				((JLabel) ((JPanel) tabPane.getComponentAt(browsers.indexOf(browser))).getClientProperty("titleLabel")).setText(titleForTabbedPane);
				tabPane.setTitleAt(browsers.indexOf(browser), titleForTab);
			}
		});
	}

	/**
	 * Sets up each single browser view tab panel.
	 * 
	 * @param browser
	 *            the browser instance.
	 * @return the panel.
	 */
	public JPanel setupTab(final Browser browser) {
		// Each call replaces the titleLabel field, so it always refers to the label of the most
		// recently set up tab.
		final JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		final JPanel headerPane = new JPanel();
		headerPane.setLayout(new GridBagLayout());
		titleLabel = new JLabel();
		// Kept on the tab's panel, where updateTitle finds the label of this browser's tab.
		panel.putClientProperty("titleLabel", titleLabel);
		switch (browser.getType()) {
		case IE:
			titleLabel.setIcon(IE_ICON);
			break;
		case Mozilla:
			titleLabel.setIcon(MOZILLA_ICON);
			break;
		case Safari: 
			titleLabel.setIcon(WEBKIT_ICON);
			break;
		// Browser types other than IE, Mozilla and Safari get no icon.
		default:
			break;
		}
		final JButton closeButton = new JButton(new CloseAction(this));
		closeButton.setUI(new BasicButtonUI());
		closeButton.setBorder(null);
		closeButton.setBorderPainted(false);
		closeButton.setRolloverEnabled(true);
		closeButton.setToolTipText("Close Tab");
		closeButton.setText(null);
		closeButton.setFocusable(false);
		closeButton.setDefaultCapable(false);
		closeButton.setPreferredSize(new Dimension(10, 10));
		closeButton.setIcon(CLOSE_BTN_ICO);
		closeButton.setRolloverIcon(CLOSE_BTN_PRESSED);
		final GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		// The weights give the label almost all the extra width and keep the close button at the
		// right.
		c.weightx = 0.99;
		headerPane.add(titleLabel, c);
		c.gridx = 1;
		c.weightx = 0.01;
		c.anchor = GridBagConstraints.CENTER;
		headerPane.add(closeButton, c);
		panel.add(headerPane, BorderLayout.NORTH);
		panel.add(browser.getComponent(), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Removes selected browser from the tabbed panel
	 * 
	 * @param index
	 *            the index of the browser to be removed
	 */
	private void removeBrowser(int index) {
		// The last remaining tab is never removed, so removing the only tab does nothing.
		if (tabPane.getTabCount() > 1) {
			tabPane.remove(index);
			final Browser browser = (Browser) browsers.remove(index);
			browser.dispose();
		}
	}

	/**
	 * Disposes all browsers
	 */
	public void dispose() {
		// Tabs and list entries are left in place, so the pane must not be used after this call.
		for (final Iterator iter = browsers.iterator(); iter.hasNext();) {
			final Browser elem = (Browser) iter.next();
			elem.dispose();
		}
	}

	public int getTabCount() {
		return tabPane.getTabCount();
	}

	public void removeCurrentSelectedBrowser() {
		removeBrowser(tabPane.getSelectedIndex());
	}

	public Browser getActiveBrowser() {
		// Requires a selected tab. With no tabs the index is -1 and get throws.
		return (Browser) browsers.get(tabPane.getSelectedIndex());
	}

	public void addChangeListener(ChangeListener listener) {
		tabPane.addChangeListener(listener);
	}

	private static final Icon CLOSE_BTN_ICO = ResourceLoader
			.loadIcon("browserClose.png");
	private static final Icon CLOSE_BTN_PRESSED = ResourceLoader
			.loadIcon("browserCloseSel.png");
	private static final Icon MOZILLA_ICON = ResourceLoader
			.loadIcon("browserMozilla.png");
	private static final Icon IE_ICON = ResourceLoader
			.loadIcon("browserIe.png");
	private static final Icon WEBKIT_ICON = ResourceLoader
	.loadIcon("browserWebkit.png");
	/**
	 * Tabs sit at the bottom and scroll instead of wrapping into several rows.
	 */
	private final JTabbedPane tabPane = new JTabbedPane(SwingConstants.BOTTOM,
			JTabbedPane.SCROLL_TAB_LAYOUT);
	private final List browsers = new LinkedList();
	private JLabel titleLabel;
}
