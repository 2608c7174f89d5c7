/*
 * Supplies a Swing button that ends recording. On a click it stores the browser's current location
 * as the last href and then disposes the browser. getComponent exposes the button for placement in
 * a window.
 */
package com.ixrorio.browser;

import com.teamdev.jxbrowser.Browser;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class RecordButton {
	
	JButton jtb = null;
	
	
	public RecordButton(final Browser browser) {
	    
	
		jtb = new JButton("Click Here to Stop Recording  ....");			

		jtb.addActionListener(new ActionListener() {
			// The location is read first because it comes from the browser that the next line
			// disposes.
			public void actionPerformed(ActionEvent e) {       	   
				Utils.updateHrefOfLastClick(browser.getCurrentLocation());
           	   browser.dispose();
           	   
           	}
        });
		
	}

	public Component getComponent() {
		return jtb;
	}
	
}
