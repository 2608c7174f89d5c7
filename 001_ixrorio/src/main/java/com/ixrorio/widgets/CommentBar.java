/*
 * Provides a text field and button for adding comments. When the button is pressed, non-blank text
 * becomes an indented "//" comment line, which is passed with the current time in milliseconds to
 * NSBrowser.createComments. createUI must run before any action, since it creates the field that
 * actionPerformed reads.
 */
package com.ixrorio.widgets;

import com.ixrorio.browser.NSBrowser;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pac1.Bean.ScriptFlowUtils;

public class CommentBar implements ActionListener
{
	JTextField txtComment;
	JButton btnComment;
	
	public JComponent createUI()
	{
		JPanel container = new JPanel();
		container.setLayout(new GridBagLayout());
		
		txtComment = new JTextField();
		btnComment = new JButton("Add Comment");
		btnComment.addActionListener(this);
		btnComment.setActionCommand("Add Comment");
		
		container.add(txtComment,new GridBagConstraints(0,0,1,1,1.0,0,GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(4,5,4,5), 0, 0));
		container.add(btnComment,new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4,0,4,5), 0, 0));		
		return container;
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		if(e.getActionCommand().equals("Add Comment"))
		{
			String strComment = ScriptFlowUtils.appendIndent() +  "//" + txtComment.getText() + "\n";
			// Blank or whitespace-only input is skipped, but the field is cleared in either case.
			if(!txtComment.getText().trim().equals("")) NSBrowser.createComments(strComment, new Date().getTime());
			
			txtComment.setText("");
		}
	}
	
}
