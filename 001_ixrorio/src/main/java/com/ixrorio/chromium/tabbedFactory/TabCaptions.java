/*
 * Lays out tab captions left to right and records which one is selected.
 */
package com.ixrorio.chromium.tabbedFactory;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * The strip of tab captions. TabbedPane deselects the previous caption itself.
 */
public class TabCaptions extends JPanel {
	private TabCaption selectedTab;

	public TabCaptions() {
		super(new FlowLayout(FlowLayout.LEFT));
	}

	public void addTab(TabCaption caption) {
		add(caption);
	}

	public void removeTab(TabCaption caption) {
		remove(caption);
	}

	public TabCaption getSelectedTab() {
		return selectedTab;
	}

	/**
	 * caption must not be null; it is marked selected, which fires TabSelected only if it was not
	 * selected already.
	 */
	public void setSelectedTab(TabCaption caption) {
		selectedTab = caption;
		caption.setSelected(true);
	}
}
