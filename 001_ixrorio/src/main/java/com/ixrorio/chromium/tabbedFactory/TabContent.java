package com.ixrorio.chromium.tabbedFactory;

import com.ixrorio.browser.Utils;
import com.ixrorio.chromium.browser.ChromeBrowserConfigurationSettings;
import com.ixrorio.chromium.browser.ChromeMainFrame;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.event.TitleChanged;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * One tab's panel: the navigation toolbar on top and the browser view, taken from browserMap, in
 * the centre.
 */
public class TabContent extends JPanel {
	private final Browser browser;
	public ChromeToolBar toolBar;
	private ChromeMainFrame chromeMainFrame;
	private static final String className = "TabContent";

	/**
	 * Constructs TabContent from a Browser and a ChromeMainFrame
	 * 
	 * @param browser
	 *            the browser to be placed in a tab
	 * @param chromeMainFrame
	 *            the main GUI frame to be placed in a tab
	 */
	public TabContent(Browser browser, ChromeMainFrame chromeMainFrame) {
		this.browser = browser;
		this.chromeMainFrame = chromeMainFrame;
		// Re-publishes title changes as a "PageTitleChanged" property change, which TabbedPane
		// uses to update the caption. Nothing fires while the browser has no main frame.
		this.browser.on(TitleChanged.class, event -> event.browser().mainFrame().ifPresent(frame -> this
				.firePropertyChange("PageTitleChanged", null, browser.title())));
	}

	/**
	 * Must be called after construction; toolBar stays null until then, and browserMap must
	 * already hold a view for this browser.
	 */
	public void createComponents() {
		Utils.scriptLog.debugLog(className, "createComponents", "", "", "method called.");
		JPanel browserContainer = createBrowserContainer();

		// Create tool bar with navigation buttons and address bar

		toolBar = createToolBar(browser);
		JPanel tb = new JPanel(new BorderLayout());
		tb.add(browserContainer, BorderLayout.CENTER);
		setLayout(new BorderLayout());
		add(toolBar, BorderLayout.NORTH);
		add(ChromeBrowserConfigurationSettings.browserMap.get(browser), BorderLayout.CENTER);
	}

	/**
	 * Creates tool bar with navigation buttons and address bar.
	 * 
	 * @param browser
	 *            The browser instance
	 * @return The navigation toolbar with address bar
	 */
	private ChromeToolBar createToolBar(Browser browser) {
		Utils.scriptLog.debugLog(className, "createToolBar", "", "", "method called.");
		toolBar = new ChromeToolBar(browser, chromeMainFrame);
		toolBar.createToolBarComponents();
		return toolBar;
	}

	/**
	 * Creates container holding the view of the browser.
	 * 
	 * @return The browser container
	 */
	private JPanel createBrowserContainer() {
		Utils.scriptLog.debugLog(className, "createBrowserContainer", "", "", "method called.");
		JPanel browserContainer = new JPanel(new BorderLayout());
		browserContainer.add(ChromeBrowserConfigurationSettings.browserMap.get(browser), BorderLayout.CENTER);
		return browserContainer;
	}

	/**
	 * Disposes the browser instance.
	 */
	public void dispose() {
		// Only closes the browser; the browserMap entry is left for the caller to remove.
		browser.close();
	}

	/**
	 * Returns the associated browser instance.
	 * 
	 * @return the browser instance
	 */
	public Browser getBrowser() {
		return browser;
	}

}
