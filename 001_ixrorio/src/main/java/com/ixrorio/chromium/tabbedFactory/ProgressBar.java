package com.ixrorio.chromium.tabbedFactory;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * A modeless "please wait" window owned by root, titled with title. The constructor does not show
 * it; a maximum below 0 makes the bar indeterminate.
 */
public class ProgressBar extends JDialog {
	private final JLabel label = new JLabel();

	public ProgressBar(JFrame root, long max, String title) {
		super(root, title, false);
		JProgressBar bar = new JProgressBar(0, (int) Math.max(max, 0));
		bar.setIndeterminate(max < 0);
		add(label, BorderLayout.NORTH);
		add(bar, BorderLayout.CENTER);
		setSize(300, 80);
		setLocationRelativeTo(root);
	}

	public void setLabelMsg(String msg) {
		label.setText(msg);
	}
}
