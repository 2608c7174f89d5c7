/*
 * Manages a row of tab captions above a single content area, keeping the ordered tab list and the
 * index of the active tab in prevTabIndex. addTab inserts each new tab right after the active one
 * and wires up caption clicks, selection changes, title updates and a close button. Clicks and
 * closes put the matching TabContent in the centre. Under script-recording protocols they also log
 * FORWARD, BACKWARD or CLOSE_TAB events through Utils.addClick. Disposing the last tab hides and
 * disposes the enclosing window.
 */
package com.ixrorio.chromium.tabbedFactory;

import com.ixrorio.browser.Utils;
import com.ixrorio.chromium.browser.ChromeBrowserConfigurationSettings;
import com.ixrorio.script.elements.TabActionEvent;
import com.teamdev.jxbrowser.browser.Browser;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The simple UI which allows you to work with several tabs.
 */
public class TabbedPane extends JPanel {

	private static final String className = "TabbedPane";
	private final List<Tab> tabs;
	private final TabCaptions captions;
	private final JPanel contentContainer;
	public TabContent currentTabContent;
	/**
	 * Index in tabs of the active tab, -1 before any tab is added. It decides where addTab
	 * inserts, the step counts of recorded events and which tab closeTab activates next.
	 */
	public int prevTabIndex = -1;

	/**
	 * Creates an instance of TabbedPane
	 */
	public TabbedPane() {
		captions = new TabCaptions();
		tabs = new ArrayList<>();
		contentContainer = new JPanel(new BorderLayout());
		setLayout(new BorderLayout());
		add(captions, BorderLayout.NORTH);
		add(contentContainer, BorderLayout.CENTER);
	}

	/**
	 * Disposes all tabs
	 */
	public void disposeAllTabs() {
		// Iterates a copy from getTabs because disposeTab removes each tab from the live list.
		for (Tab tab : getTabs()) {
			disposeTab(tab);
		}
	}

	private void disposeTab(Tab tab) {
		tab.getCaption().setSelected(false);
		tab.getContent().dispose();
		removeTab(tab);
		if (hasTabs()) {
			getFirstTab().getCaption().setSelected(true);
		} else {
			Window window = SwingUtilities.getWindowAncestor(this);
			if (window != null) {
				window.setVisible(false);
				window.dispose();

			}
		}
	}

	private Tab findTab(TabCaption caption) {
		for (Tab tab : getTabs()) {
			if (tab.getCaption().equals(caption)) { return tab; }
		}
		return null;
	}

	public void addTab(Tab tab) {
		final TabCaption caption = tab.getCaption();
		final TabContent content = tab.getContent();

		// Only the old content is taken out here. The new content enters the container later,
		// through the click handler or through SelectTabListener when its caption becomes
		// selected.
		if (currentTabContent != null)
			contentContainer.remove(currentTabContent);

		caption.addPropertyChangeListener("TabSelected", new SelectTabListener());

		caption.label.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent clickEvent) {
				contentContainer.add(content, BorderLayout.CENTER);
				contentContainer.validate();
				contentContainer.repaint();
				selectTab(tab);
				currentTabContent = tab.getContent();
				// Signed distance from the active tab to the clicked one. With prevTabIndex 1,
				// clicking tab 3 gives 2 (FORWARD, 2 steps) and clicking tab 0 gives -1 (BACKWARD,
				// 1 step). A distance of 0 records nothing.
				int tabDistance = tabs.indexOf(tab) - prevTabIndex;
				
				if(Utils.getProtocol().equals("WebClickAndScript") || Utils.getProtocol().equals("WebClickAndScript(JAVA)")) {
					Utils.scriptLog.debugLog(className, "", "", "", "previous tab index value = "+prevTabIndex);	
					TabActionEvent tabEvent = new TabActionEvent();
					Browser previousTabBrowser = tabs.get(prevTabIndex).getContent().getBrowser();
					if(tabDistance < 0) {
						tabEvent.setActionType("BACKWARD");
						tabEvent.setSteps(tabDistance*-1);
					} else if(tabDistance > 0) {
						tabEvent.setActionType("FORWARD");
						tabEvent.setSteps(tabDistance);
					}
					if(tabDistance != 0) {
					tabEvent.setPageTimeStamp(System.currentTimeMillis());
					tabEvent.setStepName(Utils.addStepName(previousTabBrowser.url()));
					tabEvent.setHref(previousTabBrowser.url());
					Utils.addClick(previousTabBrowser, tabEvent);
					Utils.scriptLog.debugLog(className, "", "", "", "current tab index value = "+tabs.indexOf(tab));
					// prevTabIndex follows the clicked tab only inside this protocol branch and
					// only when the distance is non-zero.
					prevTabIndex = tabs.indexOf(tab);
					}
				}
			}
		});

		// The first tab added gets no close button; each later tab gets an "X" that calls closeTab
		// with its own content.
		if(tabs.size()>0) {
		final JButton closeTab = new JButton("X");
		closeTab.setContentAreaFilled(false);
		closeTab.setBorderPainted(false);
		closeTab.setVisible(true);
		closeTab.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		closeTab.addActionListener(event -> {
			closeTab(content, tab);
		});
		caption.add(closeTab, "After");
	}
		captions.addTab(caption);

		// TabContent fires PageTitleChanged with the browser title, and this listener copies it
		// into the caption.
		content.addPropertyChangeListener("PageTitleChanged", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				caption.setTitle((String) evt.getNewValue());
			}
		});

		currentTabContent = tab.getContent();
		// The new tab goes right after the active one and becomes active. For example, tabs [A, B,
		// C] with prevTabIndex 0 become [A, D, B, C] with prevTabIndex 1.
		tabs.add(prevTabIndex+1, tab);
		prevTabIndex++;
		validate();
		repaint();
	}

	private boolean hasTabs() {
		return !tabs.isEmpty();
	}

	private Tab getFirstTab() {
		return tabs.get(0);
	}

	private List<Tab> getTabs() {
		return new ArrayList<Tab>(tabs);
	}

	/**
	 * Removes a specified tab from UI
	 * 
	 * @param tab
	 *            the tab to be removed
	 */
	public void removeTab(Tab tab) {
		// Only the caption and the list entry are removed. Closing the browser, clearing
		// contentContainer and fixing prevTabIndex are left to the callers.
		TabCaption caption = tab.getCaption();
		captions.removeTab(caption);
		tabs.remove(tab);
		validate();
		repaint();
	}

	/**
	 * Selects a specified tab
	 * 
	 * @param tab
	 *            the tab to be selected
	 */
	public void selectTab(Tab tab) {
		TabCaption caption = tab.getCaption();
		TabCaption selectedTab = captions.getSelectedTab();
		if (selectedTab != null) {
			if (!selectedTab.equals(caption)) {
				selectedTab.setSelected(false);
			}
		}
		captions.setSelectedTab(caption);
	}

	private class SelectTabListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Fired by a caption's TabSelected property. A selected caption becomes the selected
			// tab and its content is added, while a deselected caption's content is removed.
			TabCaption caption = ((TabCaption) evt.getSource());
			Tab tab = findTab(caption);
			if (caption.isSelected()) {
				selectTab(tab);
			}

			if (caption.isSelected() == false) {
				TabContent content = tab.getContent();
				contentContainer.remove(content);
				contentContainer.validate();
				contentContainer.repaint();
			}

			else {
				TabContent content = tab.getContent();
				contentContainer.add(content, BorderLayout.CENTER);
				contentContainer.validate();
				contentContainer.repaint();
			}

		}
	}
	
	public void closeTabAutomatically(TabContent content, Tab tab) {
		contentContainer.remove(content);
		removeTab(tab);
		Browser browser = content.getBrowser();
		browser.close();
		ChromeBrowserConfigurationSettings.browserMap.remove(browser);
		// Unlike closeTab, this always activates the last tab in the list and records no event.
		final Tab currentTab = tabs.get(tabs.size()-1);

		contentContainer.add(currentTab.getContent(), BorderLayout.CENTER);
		currentTabContent = currentTab.getContent();
		prevTabIndex = tabs.indexOf(currentTab);
		contentContainer.validate();
		contentContainer.repaint();
		captions.setSelectedTab(currentTab.getCaption());
		selectTab(currentTab);
	}

	public void closeTab(TabContent content, Tab tab) {
		Browser browser = content.getBrowser();
		// The index is read before removeTab, since indexOf returns -1 once the tab is gone.
		int closingTabIndex = tabs.indexOf(tab);
		int newTabIndex = -1;
		
		// The event is recorded before browser.close while the URL can still be read. Its step
		// count is the closing tab's index.
		if (Utils.getProtocol().contains("ClickAndScript")) {
			TabActionEvent tabEvent = new TabActionEvent();
			tabEvent.setActionType("CLOSE_TAB");
			tabEvent.setSteps(tabs.indexOf(tab));
			tabEvent.setStepName(Utils.addStepName(browser.url()));
			tabEvent.setHref(browser.url());
			tabEvent.setPageTimeStamp(System.currentTimeMillis());
			Utils.addClick(browser, tabEvent);
			Utils.scriptLog.debugLog(className, "", "", "",
					"closing tab index value = " + tabs.indexOf(tab) + " active tab index = " + prevTabIndex);
		}

		// Index the active tab will have once the closing tab is removed
		if (closingTabIndex == prevTabIndex) {
			// When the active tab closes, its right neighbour slides into its index, or the left
			// neighbour is used at the end. With four tabs and tab 3 active and closing, the new
			// index is 2.
			if (closingTabIndex == tabs.size() - 1) {
				newTabIndex = closingTabIndex - 1;
			} else {
				newTabIndex = closingTabIndex;
			}
		} else if (closingTabIndex > prevTabIndex) {
			newTabIndex = prevTabIndex;
		} else {
			// Closing a tab left of the active one shifts the active tab down by one; closing tab
			// 0 while tab 2 is active gives 1.
			newTabIndex = prevTabIndex - 1;
		}
		contentContainer.remove(content);
		removeTab(tab);
		browser.close();
		ChromeBrowserConfigurationSettings.browserMap.remove(browser);
		Utils.scriptLog.debugLog(className, "", "", "", "New tab index  = " + newTabIndex);
		// If the computation gives -1, as when prevTabIndex was -1, the last remaining tab is
		// activated.
		if (newTabIndex == -1) {
			newTabIndex = tabs.size() - 1;
		}

		final Tab currentTab = tabs.get(newTabIndex);

		contentContainer.add(currentTab.getContent(), BorderLayout.CENTER);
		currentTabContent = currentTab.getContent();
		prevTabIndex = tabs.indexOf(currentTab);
		Utils.scriptLog.debugLog(className, "", "", "", "New tab index value after cloing the tab = " + prevTabIndex);
		contentContainer.validate();
		contentContainer.repaint();
		captions.setSelectedTab(currentTab.getCaption());
		selectTab(currentTab);
	}
}
