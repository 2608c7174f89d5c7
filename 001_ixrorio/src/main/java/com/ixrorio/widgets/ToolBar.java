/*
 * Builds the browser toolbar: a row of icon-only buttons for navigation and recording actions,
 * followed by a LocationCombo address field that takes the remaining width. Each button is made
 * from its Action by createButton, with that action's normal and rollover icons. updateAddress
 * passes displayed addresses to the combo, which handles navigation itself.
 */
package com.ixrorio.widgets;

import com.ixrorio.actions.CancelRecordingAction;
import com.ixrorio.actions.CommentsRecordingAction;
import com.ixrorio.actions.GoBackAction;
import com.ixrorio.actions.GoForwardAction;
import com.ixrorio.actions.GoHomeAction;
import com.ixrorio.actions.PauseRecordingAction;
import com.ixrorio.actions.RefreshAction;
import com.ixrorio.actions.ResumeRecordingAction;
import com.ixrorio.actions.StopAction;
import com.ixrorio.actions.StopRecordingAction;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicButtonUI;

public class ToolBar extends JPanel {

	private LocationCombo navigationBar;
	private String baseUrl;

	public ToolBar(BrowsersTabbedPane browserPane, GoBackAction backw, GoForwardAction forw, RefreshAction ref, StopAction stop,
			GoHomeAction goHome, StopRecordingAction stopRecording, CancelRecordingAction cancelRecording, PauseRecordingAction pauseRecording, ResumeRecordingAction resumeRecording, CommentsRecordingAction commentsRecording,
			String baseUrl) {

		// baseUrl is kept for getBaseUrl and handed to the combo, where it replaces about:blank and
		// null items.
		this.baseUrl = baseUrl;
		// The combo must exist before createUI, which adds it to the layout.
		navigationBar = new LocationCombo(browserPane, baseUrl);
        createUI(backw, forw, ref, stop, goHome, stopRecording, cancelRecording, pauseRecording, resumeRecording, commentsRecording);

	}

    private void createUI( GoBackAction backw, GoForwardAction forw, RefreshAction ref, StopAction stop,
                           GoHomeAction goHome, StopRecordingAction stopRecording, CancelRecordingAction cancelRecording, PauseRecordingAction pauseRecording, ResumeRecordingAction resumeRecording, CommentsRecordingAction commentsRecording ) {
        AbstractButton backButton = createButton(backw, GoBackAction.ICON_NORMAL, GoBackAction.ICON_SELECTED);
        AbstractButton forwardButton = createButton(forw, GoForwardAction.ICON_NORMAL, GoForwardAction.ICON_SELECTED);
        AbstractButton refreshButton = createButton(ref, RefreshAction.ICON_NORMAL, RefreshAction.ICON_SELECTED);
        AbstractButton stopButton = createButton(stop, StopAction.ICON_NORMAL, StopAction.ICON_SELECTED);
        AbstractButton homeButton = createButton(goHome, GoHomeAction.ICON_NORMAL, GoHomeAction.ICON_SELECTED);
        AbstractButton stopRecordingButton = createButton(stopRecording, StopRecordingAction.ICON_NORMAL, StopRecordingAction.ICON_SELECTED);
        AbstractButton cancelRecordingButton = createButton(cancelRecording, CancelRecordingAction.ICON_NORMAL, CancelRecordingAction.ICON_SELECTED);
        AbstractButton pauseRecordingButton = createButton(pauseRecording, PauseRecordingAction.ICON_NORMAL, PauseRecordingAction.ICON_SELECTED);
        AbstractButton resumeRecordingButton = createButton(resumeRecording, ResumeRecordingAction.ICON_NORMAL, ResumeRecordingAction.ICON_SELECTED);
        AbstractButton commentButton = createButton(commentsRecording, CommentsRecordingAction.ICON_NORMAL, CommentsRecordingAction.ICON_SELECTED);


        setLayout(new BoxLayout(ToolBar.this, BoxLayout.LINE_AXIS));
        JPanel buttonPanel = new JPanel();
        // Buttons are centered with 3-pixel horizontal and 5-pixel vertical gaps, in the order
        // added.
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 3, 5));
        buttonPanel.add(backButton);
        buttonPanel.add(forwardButton);
        buttonPanel.add(refreshButton);
        buttonPanel.add(stopButton);
        buttonPanel.add(homeButton);
        buttonPanel.add(stopRecordingButton);
        buttonPanel.add(cancelRecordingButton);
        buttonPanel.add(pauseRecordingButton);
        buttonPanel.add(resumeRecordingButton);
        buttonPanel.add(commentButton);

        this.setLayout(new GridBagLayout());
        // Column 0 has zero weight and no fill, so the buttons keep their preferred size at the
        // left.
        this.add(buttonPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        // Column 1 has horizontal weight 1.0 and fills both ways, so the address combo takes all
        // extra width, with 4 pixels above and below.
        this.add(navigationBar, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH,
                new Insets(4, 0, 4, 0), 0, 0));
    }

	/**
	 * The tooltip comes from the action's NAME before the text is cleared, leaving icon-only
	 * buttons; a null NAME throws at toString.
	 */
	private AbstractButton createButton(Action act, Icon normalIcon,
			Icon rolloverIcon) {

		JButton btn = new JButton(act);
        
		// BasicButtonUI replaces the look and feel's own button delegate, giving every button the
		// same plain rendering.
		btn.setUI(new BasicButtonUI());

		btn.setBorderPainted(false);
		btn.setRolloverEnabled(true);
		btn.setToolTipText(act.getValue(Action.NAME).toString());
		btn.setText(null);
		// Not focusable, so clicking a button leaves keyboard focus where it was, such as in the
		// address field.
		btn.setFocusable(false);
		btn.setDefaultCapable(false);
		// Fixed preferred size of 26 by 20 pixels; the rollover icon replaces the normal one while
		// the pointer is over the button.
		btn.setPreferredSize(new Dimension(26, 20));

		btn.setIcon(normalIcon);
		btn.setRolloverIcon(rolloverIcon);

		return btn;
	}

	/**
	 * Only the shown text changes; the combo neither navigates nor records the address.
	 */
	public void updateAddress(String urlString) {

		navigationBar.setURLText(urlString);
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Changes only the value returned by getBaseUrl; the combo keeps the baseUrl it was built
	 * with.
	 */
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * @return Returns the navigationBar.
	 */
	public LocationCombo getNavigationBar() {
		return navigationBar;
	}

	/**
	 * @param navigationBar
	 *            The navigationBar to set.
	 */
	public void setNavigationBar(LocationCombo navigationBar) {
		// Replaces only the field; the combo already in the layout stays on screen, and
		// updateAddress then writes to the new one.
		this.navigationBar = navigationBar;
	}

}
