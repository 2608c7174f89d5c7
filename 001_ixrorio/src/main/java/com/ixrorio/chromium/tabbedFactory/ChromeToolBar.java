/*
 * Swing panel for a recording browser window. It has navigation, zoom and DevTools buttons, an
 * optional transaction button, five recording controls and an address bar that follows main-frame
 * navigation. The constructor stores the browser and frame, creates the shared progress bar, and
 * may capture a recorder object by reflection. createToolBarComponents must run afterwards to
 * build and lay out the widgets. Most widgets and collaborators live in static fields, so the most
 * recently built toolbar's buttons are the ones every handler toggles. Each recording action
 * either goes through the NSChromeBrowser returned by Utils or invokes a no-argument method on
 * scriptMain by name.
 */
package com.ixrorio.chromium.tabbedFactory;

import com.ixrorio.browser.Utils;
import com.ixrorio.chromium.browser.ChromeMainFrame;
import com.ixrorio.chromium.browser.NSChromeBrowser;
import com.ixrorio.chromium.util.ChromeUtils;
import com.ixrorio.resources.ResourceLoader;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.navigation.callback.StartNavigationCallback;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import pac1.Bean.XPRAUtil;

public class ChromeToolBar extends JPanel {

    /**
     * Tag passed as the class name to every Utils.scriptLog call in this class.
     */
    private final String className = "ChromeToolBar";

    /**
     * Text shown in the address bar before the first navigation updates it.
     */
    private final String DEFAULT_URL = "about:blank";
    private JButton backwardButton;
    private JButton forwardButton;
    private JButton refreshButton;
    private JButton stopButton;
    private JButton zoomInButton;
    private JButton zoomOutButton;
    /**
     * Static, so every createActionsPane call replaces these and all recording handlers enable or
     * disable the newest buttons.
     */
    private static JButton stopRecordingButton;
    private static JButton cancelRecordingButton;
    private static JButton pauseRecordingButton;
    private static JButton resumeRecordingButton;
    private static JButton commentRecordingButton;
    private static JButton modifyHeaderCookieButton;
    public JTextField addressBar;
    private Browser browser;
    private ChromeUtils chromeUtils;
    /**
     * Static and replaced by each constructor; the stop handler shows and hides whichever instance
     * was created last.
     */
    private static ProgressBar progressBar;
    private JButton debuggingModeButton;
    /**
     * Static even though the constructor assigns it through this, so zoom and DevTools handlers of
     * every toolbar act on the most recently given frame's current tab.
     */
    private static ChromeMainFrame chromeMainFrame;
    public static JFrame debuggingFrame;
    public static Browser devToolsBrowser;
    /**
     * Written by the NavigationFinished handler and read by StartNavigationCallback; being static,
     * one toolbar's error page also affects the others.
     */
    static boolean isError = false;
    private JButton transactionNameButton;
    /**
     * Created lazily by the transaction button and set back to null by stop and cancel, so the
     * next press builds a new one.
     */
    private static CustomTrxUi transactionUi;
    /**
     * Shared holder for the last reflectively looked-up recorder method; every handler reassigns
     * it right before invoking.
     */
    private static Method m = null;
    private static Object scriptMain;
    /**
     * Dialog returned by the recorder's showHeaderWindow; it is reused while visible and disposed
     * on stop or cancel.
     */
    private static JDialog headerDialog;

    public ChromeToolBar(Browser browser, ChromeMainFrame chromeMainFrame) {
        this.browser = browser;
        this.chromeMainFrame = chromeMainFrame;
        chromeUtils = ChromeUtils.getChromeUtils();
        // The progress bar is attached to this frame and kept in the static field for the stop
        // handler.
        progressBar = chromeUtils.createProgressBar(chromeMainFrame);

        // The reflective recorder is only looked up when no NSChromeBrowser exists. The recording
        // handlers call into scriptMain only on the branch where getNsChromeBrowser() returns null.
        if (Utils.getNsChromeBrowser() == null) {
            // Script recorder object held by the current thread; recording events are invoked on it reflectively
            try {
                // Reads the private "scriptMain" field declared on the current thread's own class,
                // so this only works when constructed on such a thread. On failure the exception
                // is logged and scriptMain keeps its previous value.
                Field scriptMainField = Thread.currentThread().getClass()
                        .getDeclaredField("scriptMain");
                scriptMainField.setAccessible(true);
                scriptMain = scriptMainField.get(Thread.currentThread());
            } catch (Exception e) {
                Utils.scriptLog.stackTraceLog(className, "ChromeToolBar", "",
                        "", "Exception: ", e);
            }
        }

    }

    /**
     * Builds the address bar before the actions pane, but its navigation callbacks read the button
     * fields only when they fire, so they rely on createActionsPane having run by then.
     */
    public void createToolBarComponents() {
        Utils.scriptLog.debugLog(className, "createToolBarComponents", "", "",
                "method called.");
        addressBar = createAddressBar();
        setLayout(new GridBagLayout());
        // Column 0 has weight 0 and no fill, so the button strip stays at its preferred size.
        add(createActionsPane(), new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        // Column 1 has weightx 1 and BOTH fill, so the address bar takes all spare width, with 4
        // pixels above and below and 5 on the right.
        add(addressBar,
                new GridBagConstraints(1, 0, 1, 1, 1, 0,
                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                        new Insets(4, 0, 4, 5), 0, 0));
    }

    /**
     * Creates every button and stores it in its field before adding it, so the handlers can toggle
     * one another. The panel order is navigation, zoom, DevTools, optional transaction, then the
     * five recording controls.
     */
    private JPanel createActionsPane() {
        Utils.scriptLog.debugLog(className, "createActionsPane", "", "",
                "method called.");
        backwardButton = createBackwardButton(browser);
        backwardButton.setToolTipText("Backward Button");
        forwardButton = createForwardButton(browser);
        forwardButton.setToolTipText("Forward Button");
        refreshButton = createRefreshButton(browser);
        refreshButton.setToolTipText("Refresh Button");
        stopButton = createStopButton(browser);
        stopButton.setToolTipText("Stop Button");
        zoomInButton = createZoomInButton(browser);
        zoomInButton.setToolTipText("zoomIn Button");
        zoomOutButton = createZoomOutButton(browser);
        zoomOutButton.setToolTipText("zoomOut Button");
        debuggingModeButton = createDebuggingModeButton(browser);
        debuggingModeButton.setToolTipText("DevTools");

        // The transaction button exists only when isAddTransaction() is false; the matching check
        // below adds it only in that case.
        if (!Utils.getScriptBrowserSettings().isAddTransaction()) {
            transactionNameButton = createTransactionNameButton(browser);
            transactionNameButton.setToolTipText("Add Transaction");
        }

        stopRecordingButton = createStopRecordingButton(browser);
        stopRecordingButton.setToolTipText("Stop Recording");
        cancelRecordingButton = createCancelRecordingButton(browser);
        cancelRecordingButton.setToolTipText("Cancel Recording");
        pauseRecordingButton = createPauseRecordingButton(browser);
        pauseRecordingButton.setToolTipText("Pause Recording");
        resumeRecordingButton = createResumeRecordingButton(browser);
        resumeRecordingButton.setToolTipText("Resume Recording");
        commentRecordingButton = createCommentRecordingButton(browser);
        commentRecordingButton.setToolTipText("Comment Recording");

        JPanel actionsPanel = new JPanel();
        actionsPanel.add(backwardButton);
        actionsPanel.add(forwardButton);
        actionsPanel.add(refreshButton);
        actionsPanel.add(stopButton);
        actionsPanel.add(zoomInButton);
        actionsPanel.add(zoomOutButton);
        actionsPanel.add(debuggingModeButton);
        if (!Utils.getScriptBrowserSettings().isAddTransaction()) {
            actionsPanel.add(transactionNameButton);
        }
        actionsPanel.add(stopRecordingButton);
        actionsPanel.add(cancelRecordingButton);
        actionsPanel.add(pauseRecordingButton);
        actionsPanel.add(resumeRecordingButton);
        actionsPanel.add(commentRecordingButton);
        return actionsPanel;
    }

    private JTextField createAddressBar() {
        Utils.scriptLog.debugLog(className, "createAddressBar", "", "",
                "method called.");
        // Pressing Enter loads the typed text as-is as a URL in the stored browser.
        JTextField result = new JTextField(DEFAULT_URL);
        result.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String addr = result.getText();
                browser.navigation().loadUrl(addr);
            }
        });

        // Runs for every navigation start but reacts only to main-frame ones that do not follow an
        // error page. It returns start() in every case, so it never blocks a navigation.
        browser.navigation().set(StartNavigationCallback.class,
                (params) -> {
                    if (params.isMainFrame()) {
                        if (!isError) {
                            // Widget changes are posted to the Swing event thread because Swing
                            // components must be touched there.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    result.setText(params.url());
                                    refreshButton.setEnabled( false );
                                    stopButton.setEnabled( true );
                                    // While recording is not paused (pause enabled), resume is
                                    // kept disabled during the new navigation.
                                    if(pauseRecordingButton.isEnabled()) {
                                        resumeRecordingButton.setEnabled( false );
                                    }
                                }
                            });
                        }
                    }
                    return StartNavigationCallback.Response.start();
                });
        // Ignored until the browser has a main frame. Only a main-frame load flips refresh and
        // stop back, but history buttons refresh after any frame load.
        browser.navigation().on(FrameLoadFinished.class, (event) -> {
            if (browser.mainFrame().isPresent()) {
                // An iframe that finishes first leaves the main page's loading state alone.
                if (event.frame().isMain()) {
                    refreshButton.setEnabled( true );
                    stopButton.setEnabled( false ); 
                }
                // Takes the frame's own browser and reads both history flags on the handler
                // thread; only the two booleans are passed into the event-thread task.
                final Browser browser = event.frame().browser();
                final boolean canGoForward = browser.navigation().canGoForward();
                final boolean canGoBack = browser.navigation().canGoBack();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        forwardButton.setEnabled(canGoForward);
                        backwardButton.setEnabled(canGoBack);
                    }
                });
            }
        });
        // On each main-frame finish, the caret moves to the end of the text so the tail of a long
        // URL is visible, and isError is recomputed. Example: an error page sets it true, the next
        // navigation start leaves the bar and buttons untouched, and a normal finish after that
        // resets it to false.
        browser.navigation().on(NavigationFinished.class, event -> {
            if (event.isInMainFrame()) {
                result.setCaretPosition(result.getText().length());
                isError = false;
                if (event.isErrorPage()) {
                    isError = true;
                }
            }
        });
        return result;
    }

    /**
     * Under the "WebClickAndScript" protocol, a named "Back" step is added through
     * Utils.addBrowserElement before navigating, so the step is added whether or not history
     * allows going back. Forward, refresh and stop below follow the same pattern with their own
     * names.
     */
    private static JButton createBackwardButton(final Browser browser) {

        return createButton("browserBack", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (Utils.getProtocol().equals("WebClickAndScript")) {
                    Utils.addBrowserElement(browser, "Back");
                }
                browser.navigation().goBack();
            }
        });
    }

    private static JButton createForwardButton(final Browser browser) {
        return createButton("browserForward", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (Utils.getProtocol().equals("WebClickAndScript")) {
                    Utils.addBrowserElement(browser, "Forward");
                }
                browser.navigation().goForward();
            }
        });
    }

    private static JButton createRefreshButton(final Browser browser) {
        return createButton("browserRefresh", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (Utils.getProtocol().equals("WebClickAndScript")) {
                    Utils.addBrowserElement(browser, "Refresh");
                }
                browser.navigation().reload();
            }
        });
    }

    private static JButton createStopButton(final Browser browser) {
        return createButton("browserStop", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (Utils.getProtocol().equals("WebClickAndScript")) {
                    Utils.addBrowserElement(browser, "Stop");
                }
                browser.navigation().stop();
            }
        });
    }

    /**
     * Ignores the browser parameter and zooms the browser of the frame's current tab at the moment
     * of the click.
     */
    private static JButton createZoomInButton(final Browser browser) {
        return createButton("zoomInBrowser", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chromeMainFrame.tabbedPane.currentTabContent.getBrowser().zoom()
                        .in();
            }
        });
    }

    /**
     * Like zoom in, this acts on the current tab's browser, not on the browser passed in.
     */
    private static JButton createZoomOutButton(final Browser browser) {
        return createButton("zoomOutBrowser", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                double value = chromeMainFrame.tabbedPane.currentTabContent
                        .getBrowser().zoom().level().value() - 0.5;
                chromeMainFrame.tabbedPane.currentTabContent.getBrowser().zoom().out();
            }
        });
    }

    private static JButton createDebuggingModeButton(final Browser browser) {
        // A new frame replaces the static one on each call. Disposing it first closes
        // devToolsBrowser, and any failure there, including a null devToolsBrowser, is swallowed so
        // super.dispose() still runs.
        debuggingFrame = new JFrame("DevTools") {
            public void dispose() {
                try {
                    devToolsBrowser.close();
                } catch (Exception e) {
                }
                super.dispose();
            }
        };
        // The button opens DevTools for the current tab's browser; debuggingFrame is not used by
        // this handler.
        return createButton("debuggingMode", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chromeMainFrame.tabbedPane.currentTabContent.getBrowser().devTools()
                        .show();
            }
        });
    }

    /**
     * If the header dialog is already showing it only takes focus. Otherwise showHeaderWindow is
     * invoked on scriptMain and its result is cast to JDialog and kept. Any failure, including a
     * null scriptMain or a bad cast, is caught and logged.
     */
    private static JButton createHeaderCookieButton() {
        return createButton("h_file", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    if (headerDialog != null && headerDialog.isVisible()) {
                        headerDialog.requestFocus();
                    } else {
                        m = scriptMain.getClass().getDeclaredMethod("showHeaderWindow");
                        headerDialog = (JDialog) m.invoke(scriptMain, null);
                    }
                } catch (Exception ex) {
                    Utils.scriptLog.stackTraceLog("ChromeToolBar",
                            "createHeaderCookieButton", "", "", "Exception: ", ex);
                }
            }
        });

    }

    /**
     * Reuses one CustomTrxUi until stop or cancel clears it, and shows it on every press.
     */
    private static JButton createTransactionNameButton(final Browser browser) {
        return createButton("tx_name", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (transactionUi == null) {
                    transactionUi = new CustomTrxUi();
                }
                transactionUi.showCustomUi();
            }
        });

    }

    /**
     * Disables all five recording buttons first, and they stay disabled even if an exception is
     * logged below. It then closes the open transaction and its dialog, closes the header dialog
     * and calls Utils.addHeadersToLastElement before stopping. With an NSChromeBrowser, stopRecord
     * runs on the event thread with the progress bar labelled; otherwise eventStop is invoked on
     * scriptMain.
     */
    private static JButton createStopRecordingButton(final Browser browser) {
        return createButton("StopRecording", new AbstractAction() {
            @Override
             public void actionPerformed(ActionEvent e) {
                stopRecordingButton.setEnabled(false);
                cancelRecordingButton.setEnabled(false);
                pauseRecordingButton.setEnabled(false);
                resumeRecordingButton.setEnabled(false);
                commentRecordingButton.setEnabled(false);
                try {
                    if (transactionUi != null) {
                        transactionUi.updateEndTnx();
                        transactionUi.trxDialog.dispose();
                        transactionUi = null;
                    }
                    if (headerDialog != null) {
                        headerDialog.dispose();
                    }
                    Utils.addHeadersToLastElement();
                    if (Utils.getNsChromeBrowser() != null) {
                        SwingUtilities.invokeLater(() -> {
                            progressBar.setLabelMsg("Stopping recording ...");
                            progressBar.setVisible(true);
                            Utils.getNsChromeBrowser().stopRecord();
                            progressBar.setVisible(false);
                        });
                    } else {
                        m = scriptMain.getClass().getDeclaredMethod("eventStop");
                        m.invoke(scriptMain, null);
                    }
                } catch (Exception ex) {
                    Utils.scriptLog.stackTraceLog("ChromeToolBar",
                            "createStopRecordingButton", "", "", "Exception: ", ex);
                }
            }
        });
    }

    /**
     * Unlike stop, this leaves the recording buttons enabled. It disposes the transaction and
     * header dialogs before asking for confirmation, so answering No still closes them. Without an
     * NSChromeBrowser, eventCancel is invoked on scriptMain with no confirmation.
     */
    private static JButton createCancelRecordingButton(final Browser browser) {
        return createButton("CancelRecording", new AbstractAction() {
            @Override
           public void actionPerformed(ActionEvent e) {
                try {
                    if (transactionUi != null) {
                        transactionUi.trxDialog.dispose();
                        transactionUi = null;
                    }
                    if (headerDialog != null) {
                        headerDialog.dispose();
                    }
                    if (Utils.getNsChromeBrowser() != null) {
                        // Modal Yes/No dialog owned by Utils.getDialogFrame(); closing it without
                        // answering counts as not Yes.
                        int n = JOptionPane.showConfirmDialog(
                                Utils.getDialogFrame(),
                                "Do you want to cancel the Recording?",
                                "Confirm", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                        // Only Yes sets the recorder state and stops the Xpra instance for
                        // NSChromeBrowser.userName.
                        if (n == JOptionPane.YES_OPTION) {
                            Utils.RECORDER_STATE = 1;
                            Utils.getNsChromeBrowser();
                            XPRAUtil.stopXpraInstance(NSChromeBrowser.userName);
                        }
                    } else {
                        m = scriptMain.getClass().getDeclaredMethod("eventCancel");
                        m.invoke(scriptMain, null);
                    }
                } catch (Exception ex) {
                    Utils.scriptLog.stackTraceLog("ChromeToolBar",
                            "createCancelRecordingButton", "", "", "Exception: ",
                            ex);
                }

            }
        });
    }

    /**
     * Swaps the enabled state so only resume can be pressed next. With an NSChromeBrowser it
     * records the current time in epoch milliseconds in the pause list; otherwise eventPause is
     * invoked on scriptMain. Because the two buttons enable each other, presses alternate, and the
     * pause and resume lists grow in turn.
     */
    private static JButton createPauseRecordingButton(final Browser browser) {
        return createButton("PauseRecording", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                pauseRecordingButton.setEnabled(false);
                resumeRecordingButton.setEnabled(true);
                if (Utils.getNsChromeBrowser() == null) {
                    try {
                        m = scriptMain.getClass().getDeclaredMethod("eventPause");
                        m.invoke(scriptMain, null);
                    } catch (Exception ex) {
                        Utils.scriptLog.stackTraceLog("ChromeToolBar",
                                "createPauseRecordingButton", "", "",
                                "Exception: ", ex);
                    }
                } else {
                    long pauseTime = (new Date()).getTime();
                    Utils.getPauseTimeList().add(pauseTime);
                }
            }
        });
    }

    /**
     * Mirror of pause: re-enables pause, disables resume, and either appends the epoch-millisecond
     * time to the resume list or invokes eventResume on scriptMain.
     */
    private static JButton createResumeRecordingButton(final Browser browser) {
        return createButton("ResumeRecording", new AbstractAction() {
            @Override
           public void actionPerformed(ActionEvent e) {
                pauseRecordingButton.setEnabled(true);
                resumeRecordingButton.setEnabled(false);
                if (Utils.getNsChromeBrowser() == null) {
                    try {
                        m = scriptMain.getClass().getDeclaredMethod("eventResume");
                        m.invoke(scriptMain, null);
                    } catch (Exception ex) {
                        Utils.scriptLog.stackTraceLog("ChromeToolBar",
                                "createResumeRecordingButton", "", "",
                                "Exception: ", ex);
                    }
                } else {
                    long resumeTime = (new Date()).getTime();
                    Utils.getResumeTimeList().add(resumeTime);
                }
            }
        });
    }

    /**
     * Reads the Utils.nsChromeBrowser field directly. When it is null, eventComment is invoked on
     * scriptMain; otherwise a RecordComment dialog is shown. Any exception is logged.
     */
    private static JButton createCommentRecordingButton(final Browser browser) {
        return createButton("CommentRecording", new AbstractAction() {
            @Override
           public void actionPerformed(ActionEvent e) {
                try {
                    if (Utils.nsChromeBrowser == null) {
                        m = scriptMain.getClass().getDeclaredMethod("eventComment");
                        m.invoke(scriptMain, null);
                    } else {
                        RecordComment rc = new RecordComment();
                        rc.showDialog();
                    }
                } catch (Exception ex) {
                    Utils.scriptLog.stackTraceLog("ChromeToolBar",
                            "createCommentRecordingButton", "", "", "Exception: ",
                            ex);
                }
            }
        });
    }

    /**
     * Icons come from ResourceLoader by id, for example "browserBack" loads "browserBack.png" as
     * the normal icon and "browserBackSel.png" as the rollover icon.
     */
    private static JButton createButton(String id, Action action) {
        JButton button = new ActionButton(action);
        button.setIcon(ResourceLoader.loadIcon(id + ".png"));
        button.setRolloverIcon(ResourceLoader.loadIcon(id + "Sel.png"));
        return button;
    }

    /**
     * Flat, icon-only button. Text is cleared so the action's name never shows, it takes no focus
     * so clicks leave focus in the address bar or page, and it is not default-capable so Enter
     * never triggers it.
     */
    private static class ActionButton extends JButton {

        private ActionButton(Action action) {
            super(action);
            setContentAreaFilled(false);
            setBorder(BorderFactory.createEmptyBorder());
            setBorderPainted(false);
            setRolloverEnabled(true);
            setText(null);
            setFocusable(false);
            setDefaultCapable(false);
        }

    }
}
