/*
 * Builds a Swing menu bar whose File, View, Go and Help menus drive page navigation for one
 * browser and the exit and about actions of the main frame. The frame and browser are fixed at
 * construction. Each call to createMenuBar builds new menus, and all their listeners act on that
 * stored browser rather than on whichever tab is current.
 */
package com.ixrorio.chromium.tabbedFactory;

import com.ixrorio.actions.AboutAction;
import com.ixrorio.actions.ExitAction;
import com.ixrorio.chromium.browser.ChromeMainFrame;
import com.teamdev.jxbrowser.browser.Browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class ChromeMenuBar {

    /**
     * Package-private references set only by the constructor; every action built by createMenuBar
     * reads them when it fires, so they must be non-null by then.
     */
    ChromeMainFrame chromeMainFrame = null;
    Browser browser = null;

    public ChromeMenuBar(ChromeMainFrame chromeMainFrame, Browser browser) {
        this.chromeMainFrame = chromeMainFrame;
        this.browser = browser;

    }

    /**
     * Builds a fresh bar on every call. The menus appear left to right in the order they are
     * added: File, View, Go, Help. Reload, stop, back and forward are sent to the browser given to
     * the constructor.
     */
    public JMenuBar createMenuBar() {
        JMenu fileMenu = new JMenu("File");
        fileMenu.add(new ExitAction(chromeMainFrame));
        JMenu viewMenu = new JMenu("View");
        JMenuItem refreshMenuButton = new JMenuItem("refresh");
        refreshMenuButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                browser.navigation().reload();
            }
        });
        viewMenu.add(refreshMenuButton);
        JMenu goMenu = new JMenu("Go");
        JMenuItem stopMenuButton = new JMenuItem("stop");
        stopMenuButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                browser.navigation().stop();
            }
        });
        JMenuItem backwardMenuButton = new JMenuItem("backward");
        backwardMenuButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                browser.navigation().goBack();
            }
        });
        JMenuItem forwardMenuButton = new JMenuItem("forward");
        forwardMenuButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                browser.navigation().goForward();
            }
        });
        // Items appear in add order, so the Go menu lists stop first, then backward and forward.
        goMenu.add(stopMenuButton);
        goMenu.add(backwardMenuButton);
        goMenu.add(forwardMenuButton);
        JMenu helpMenu = new JMenu("Help");
        helpMenu.add(new AboutAction(chromeMainFrame));
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        menuBar.add(viewMenu);
        menuBar.add(goMenu);
        menuBar.add(helpMenu);
        return menuBar;
    }
}
