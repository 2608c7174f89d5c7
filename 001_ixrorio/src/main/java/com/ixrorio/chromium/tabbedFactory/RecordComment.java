/*
 * Shows a modal dialog where the user types a comment, and on OK turns the text into indented "//"
 * comment lines that it passes to NSChromeBrowser.createComments with the current time in
 * milliseconds. showDialog builds the dialog and blocks until it closes. Both buttons report to
 * actionPerformed, which either validates and submits the text through eventOk or just disposes
 * the dialog. calculateLocation is a static helper that sizes any dialog and centres it on the
 * screen.
 */
package com.ixrorio.chromium.tabbedFactory;

import com.ixrorio.browser.Utils;
import com.ixrorio.chromium.browser.NSChromeBrowser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal dialog that takes a free-text comment and passes it, formatted as comment lines, to
 * NSChromeBrowser.createComments together with the current time in milliseconds.
 */
public class RecordComment implements ActionListener {
	private JDialog dialog;
	private JTextArea area;

	private JButton btnOk;
	private JButton btnCancel;

	public void showDialog() {

		// removeAll strips the option pane's standard message and buttons so it can take a custom
		// BorderLayout: a text panel framed by blank labels in the centre and a button row in the
		// south.
		JOptionPane pane = new JOptionPane();
		pane.removeAll();
		String dialogTitle = "Add comments";
		dialog = pane.createDialog(null, dialogTitle);
		dialog.setResizable(true);

		area = new JTextArea();
		area.setText("");

		pane.setLayout(new BorderLayout());
		RecordComment.calculateLocation(dialog, 650, 300);

		JPanel main = new JPanel();
		BorderLayout bl = new BorderLayout();
		bl.setVgap(3);
		bl.setHgap(3);
		main.setLayout(bl);
		pane.add(main, BorderLayout.CENTER);
		
		JPanel textPanel = new JPanel();
		textPanel.setLayout(new BorderLayout());
		main.add(textPanel, BorderLayout.CENTER);
		
		JScrollPane scrollPane = new JScrollPane();
	
		textPanel.add(scrollPane);
		scrollPane.setViewportView(area);
		main.add(new JLabel(" "), BorderLayout.NORTH);
		main.add(new JLabel(" "), BorderLayout.SOUTH);
		main.add(new JLabel(" "), BorderLayout.WEST);
		main.add(new JLabel(" "), BorderLayout.EAST);

		JPanel buttons = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		gbl.columnWidths = new int[] { 0, 7 };
		gbl.rowHeights = new int[] { 0, 7 };
		buttons.setLayout(gbl);
		pane.add(buttons, BorderLayout.SOUTH);

		btnOk = new JButton();
		btnOk.setText("OK");
		btnOk.setActionCommand("ok");
		btnOk.addActionListener(this);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints.ipadx = 10;
		buttons.add(btnOk, gridBagConstraints);

		// No action command is set here, so the button reports its text "Cancel". actionPerformed
		// treats that like anything other than "ok" and closes the dialog.
		btnCancel = new JButton();
		btnCancel.setText("Cancel");
		btnCancel.addActionListener(this);
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.insets = new Insets(0, 15, 5, 0);
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridx = 1;
		buttons.add(btnCancel, gridBagConstraints1);
		// The dialog from createDialog is modal, so this call blocks until eventOk or Cancel
		// disposes it.
		dialog.setVisible(true);
	}

	/**
	 * Width is clamped to the screen width but height is not. For example, a 650x300 request on a
	 * 1280x800 screen gets size 650x300 at (315, 250), while a 2000-wide request gets width 1280
	 * at x 0.
	 */
	public static void calculateLocation(JDialog d, int preferredWidth, int preferredHeight) {

		Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();

		int w = preferredWidth;
		if (preferredWidth > sd.width)
			w = sd.width;

		d.setSize(new Dimension(w, preferredHeight));

		d.setLocation((sd.width - w) / 2, (sd.height - preferredHeight) / 2);
	}

	public void actionPerformed(ActionEvent evt) {

		String action = evt.getActionCommand();

		if (action.equals("ok"))
			eventOk();
		else
			dialog.dispose();
	}

	private void eventOk() {
		String userText = area.getText();
		// Text containing a pipe is refused with an error message. Nothing is sent, and the dialog
		// stays open so the user can edit the text.
		if (userText.indexOf("|") != -1) {
			JOptionPane.showMessageDialog(Utils.getDialogFrame(), "Please enter valid comment. Do not add pipe(|) in comment.",
					Utils.getDialogFrame().getTitle(),JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Each line becomes an indented comment line, with a blank line before and after. For
		// example, "a\nb" becomes "\n    // a\n    // b\n\n", and empty text still yields one
		// empty "//" line.
		userText = "\n    // " + userText.replaceAll("\n", "\n    // ") + "\n\n";
		NSChromeBrowser.createComments(userText, new Date().getTime());
		dialog.dispose();
	}
}
