package com.ixrorio.chromium.tabbedFactory;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A tab's title. TabbedPane listens to clicks on label and puts its close button at "After".
 */
public class TabCaption extends JPanel {
	JLabel label = new JLabel();
	private boolean selected;

	public TabCaption() {
		super(new BorderLayout());
		add(label, BorderLayout.CENTER);
	}

	public void setTitle(String title) {
		label.setText(title);
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Fires "TabSelected" only on a change, so TabbedPane's listener does not recurse.
	 */
	public void setSelected(boolean selected) {
		boolean old = this.selected;
		this.selected = selected;
		firePropertyChange("TabSelected", old, selected);
	}
}
