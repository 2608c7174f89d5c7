// Stand-in for the JxBrowser 7 API: the Swing view of a browser: it shows the title, address and text of the page.
package com.teamdev.jxbrowser.view.swing;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.event.TitleChanged;
import com.teamdev.jxbrowser.internal.BrowserImpl;

public class BrowserView extends JPanel {
	private final JLabel label = new JLabel();

	private BrowserView(Browser browser) {
		super(new BorderLayout());
		add(label, BorderLayout.CENTER);
		label.setVerticalAlignment(JLabel.TOP);
		browser.on(TitleChanged.class, e -> SwingUtilities.invokeLater(() -> label.setText(((BrowserImpl) browser).text())));
	}

	public static BrowserView newInstance(Browser browser) {
		return new BrowserView(browser);
	}
}
