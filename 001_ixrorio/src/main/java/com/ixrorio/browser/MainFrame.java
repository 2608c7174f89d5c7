/*
 * Builds the main Swing window of a recording browser: a tabbed pane of embedded browsers in the
 * center, a toolbar with navigation and recording actions above it, a status bar with a progress
 * indicator below it, and a menu bar. Each Mozilla tab gets the proxy, certificate, cookie,
 * feature and user-agent settings from Utils.getScriptBrowserSettings, plus listeners that capture
 * page events. When such a tab is disposed, the formatters in NSBrowser.formatters write scripts
 * from Utils.clicks and Utils.clickUrlMapFinal. One set of listener fields serves every tab and
 * hands its UI updates to the Swing event thread through invokeLater.
 */
package com.ixrorio.browser;

import com.cavisson.ixrorio.gui.java.client.common.ScriptBrowserSettings;
import com.jniwrapper.PlatformContext;
import com.ixrorio.actions.AboutAction;
import com.ixrorio.actions.BrowserAction;
import com.ixrorio.actions.CancelRecordingAction;
import com.ixrorio.actions.CloseAction;
import com.ixrorio.actions.CommentsRecordingAction;
import com.ixrorio.actions.ExitAction;
import com.ixrorio.actions.GoBackAction;
import com.ixrorio.actions.GoForwardAction;
import com.ixrorio.actions.GoHomeAction;
import com.ixrorio.actions.PauseRecordingAction;
import com.ixrorio.actions.RefreshAction;
import com.ixrorio.actions.ResumeRecordingAction;
import com.ixrorio.actions.StopAction;
import com.ixrorio.actions.StopRecordingAction;
import com.ixrorio.script.formatters.OutputFormatter;
import com.ixrorio.widgets.BrowsersTabbedPane;
import com.ixrorio.widgets.ToolBar;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.BrowserFactory;
import com.teamdev.jxbrowser.BrowserServices;
import com.teamdev.jxbrowser.BrowserType;
import com.teamdev.jxbrowser.Configurable;
import com.teamdev.jxbrowser.Feature;
import com.teamdev.jxbrowser.events.DisposeEvent;
import com.teamdev.jxbrowser.events.DisposeListener;
import com.teamdev.jxbrowser.events.NavigationEvent;
import com.teamdev.jxbrowser.events.NavigationFinishedEvent;
import com.teamdev.jxbrowser.events.NavigationListener;
import com.teamdev.jxbrowser.events.ProgressChangedEvent;
import com.teamdev.jxbrowser.events.ProgressListener;
import com.teamdev.jxbrowser.events.StatusChangedEvent;
import com.teamdev.jxbrowser.events.StatusListener;
import com.teamdev.jxbrowser.events.TitleChangedEvent;
import com.teamdev.jxbrowser.events.TitleListener;
import com.teamdev.jxbrowser.mozilla.MozillaBrowser;
import com.teamdev.jxbrowser.proxy.AuthenticationHandler;
import com.teamdev.jxbrowser.proxy.ProxyConfig;
import com.teamdev.jxbrowser.proxy.ProxyServer;
import com.teamdev.jxbrowser.proxy.ProxyServerLogin;
import com.teamdev.jxbrowser.proxy.ServerType;
import com.teamdev.jxbrowser.security.HttpSecurityAction;
import com.teamdev.jxbrowser.security.HttpSecurityHandler;
import com.teamdev.jxbrowser.security.SecurityProblem;
import com.teamdev.xpcom.Xpcom;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The main widget of our mini browser
 */
public class MainFrame extends JFrame {
	/** Home URL the browser starts at. */
    public static String baseUrl;

    /**
     * Passed as the first argument of every debug and stack-trace log call in this class.
     */
    private String className = "MainFrame";                  
    
    
    /** Object of the listener setup in mozilla browser. */
    public RecordingHttpListener recordingHttpListenerObj = null;
    
    /** Holds the reflection object for the "scriptMain" field of the current thread. */
    public static Object scriptMain;
    /**
     * Function to return the reflection object for "scriptMain". 
     */
    void getScriptMainObjectReflection() {
    	Utils.scriptLog.debugLog(className,"getScriptMainObjectReflection", "", "", "method Called.");
    	
    	// Looks up a field named scriptMain declared directly on the runtime class of the
    	// constructing thread; getDeclaredField does not see inherited fields. If the lookup or
    	// read fails, the exception is only logged and scriptMain keeps its earlier value, which
    	// is null the first time.
    	try {
    		Field f = Thread.currentThread().getClass().getDeclaredField("scriptMain");
    		// Lifts Java access checks so the field can be read even when it is private.
    		f.setAccessible(true);
    		Utils.scriptLog.debugLog(className,"getScriptMainObjectReflection", "", "", "Field f ="+f);
    		// scriptMain is static, so every frame shares it and the frame built last decides its
    		// value.
    		scriptMain = f.get(Thread.currentThread());    		
		} catch (Exception e) {
			Utils.scriptLog.stackTraceLog(className,"getScriptMainObjectReflection", "", "", "Exception: ", e);
		}
    }
    
    /**
     * Public constructor
     */
    public MainFrame(String baseUrl) {
    	
        Utils.scriptLog.debugLog(className,"MainFrame", "", "", "Constructor Called.");
        // baseUrl is static, so this assignment affects every frame. It must happen before
        // createUI, because createActions and createToolBar read baseUrl there.
        this.baseUrl = baseUrl;
        
        // createUI creates browsersTabbedPane, the first tab, the actions and the toolbar. All of
        // these must exist before the change listener below is attached and before goHomeAction is
        // used.
        createUI();
        //GET THE REFLECTION OBJECT.
        getScriptMainObjectReflection();
        
        // Keep navigation buttons and address bar in sync with the selected tab.
        browsersTabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // After the last tab closes, the pane can still fire a change with no tabs, so the
                // active browser is only asked for when at least one tab exists.
                if (browsersTabbedPane.getTabCount() > 0) {
                    Browser browser = browsersTabbedPane.getActiveBrowser();
                    if (null != browser) {
                        updateBackForwardButtons(browser);
                        updateAddressBar(browser);
                    }
                }
            }
        });
        
        // Loads baseUrl in the first tab right away. The action is called directly with a null
        // event instead of through a button.
        goHomeAction.actionPerformed(null);
        validate();
        repaint();        
    }

   
    // Update back and forward button state if the browser is the active one.
    private void updateBackForwardButtons(final Browser browser) {
    	Utils.scriptLog.debugLog(className,"updateBackForwardButtons", "", "", "method Called.");
    	
        // The button update is posted to the Swing event thread. When it runs, it checks again
        // that this browser is still the active tab, because the selection can change between
        // posting and running.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if(browsersTabbedPane.getTabCount() > 0 && browsersTabbedPane.getActiveBrowser().equals(browser)) {
                    goBackAction.setEnabled(browser.canGoBack());
                    goForwardAction.setEnabled(browser.canGoForward());
                }
            }
        });
            // These calls run at once on the calling thread, so they may come before the posted
            // button update has run.
            validate();
            repaint();
    }

    // Show the browser's current location in the address bar.
    private void updateAddressBar(final Browser browser) {
    	Utils.scriptLog.debugLog(className,"updateAddressBar", "", "", "method Called.");
    	
        // The location is read now, on the calling thread, so the address bar shows the location
        // at the moment of the call even though the text is set later.
        final String location = browser.getCurrentLocation();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                toolBar.updateAddress(location);
            }
        });
            validate();
            repaint();
    }

    /**
     * Create UI of the window
     */
    private void createUI() {
        // Add the editorPane to the contentPane
      browsersTabbedPane = new BrowsersTabbedPane();
      // The content pane uses BorderLayout: tabs in the center, toolbar in the north, status bar
      // in the south.
      Container container = getContentPane();
      container.add(browsersTabbedPane.getTabPane(), BorderLayout.CENTER);

      // Init with an default Mozilla Component;
      addDefaultBrowserComponentForTabbedPane();

      // Create Actions
      createActions();
      // createActions must run first, because the toolbar is built from the action objects it
      // creates.
      container.add(createToolBar(), BorderLayout.NORTH);

      container.add(createStatusBar(), BorderLayout.SOUTH);

      // Create the menu
      createMenuBar();
      // Builds the title as script name, flow name and a file extension. For example, script s1,
      // flow f1 and protocol WebJava(HTTP/HTML) give "Ixrorio Browser - s1/f1.java". Any other
      // protocol gives "s1/f1.c".
      setTitle("Ixrorio Browser - "+Utils.scriptName+"/"+Utils.getFlowName()+"."+((Utils.getProtocol().equalsIgnoreCase("WebJava(HTTP/HTML)"))?"java":"c"));  
      
      setSize(new Dimension(800, 600));
      setLocationRelativeTo(null);
      // Swing calls window listeners before it applies the default close operation. So the tabs
      // are disposed in windowClosing before EXIT_ON_CLOSE ends the process.
      setDefaultCloseOperation(EXIT_ON_CLOSE);
      addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
              browsersTabbedPane.dispose();
          }
      });

      validate();
      repaint();
    }

        /**
         * Creates the single tab the window has at startup, built with the full Mozilla settings.
         */
        private void addDefaultBrowserComponentForTabbedPane() {
            Browser defaultComponent = createMozillaComponent();
            browsersTabbedPane.addBrowser(defaultComponent);
        }

        /**
         * Menu action that opens a new Mozilla tab. On Linux it is labeled "New Tab" with the T
         * accelerator; on other platforms it keeps the "Mozilla" label and uses M. Both use the
         * inherited MENU_ACR_KEY modifier.
         */
        private class MozillaTabAction extends BrowserAction {
            private static final long serialVersionUID = 1L;

            MozillaTabAction(BrowsersTabbedPane browsersTabbedPane) {
                super(browsersTabbedPane, "Mozilla");

                if (!PlatformContext.isLinux()) {
                    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, MENU_ACR_KEY));
                } else {
                    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T, MENU_ACR_KEY));
                    putValue(NAME, "New Tab");
                }
            }

            /**
             * Each use builds a fresh browser through createMozillaComponent, so every new tab
             * gets the same settings and recording listeners as the first one.
             */
            public void actionPerformed(ActionEvent e) {
                getTabbedPane().addBrowser(createMozillaComponent());
            }
        }

        /**
         * Menu action that opens an Internet Explorer tab with the E accelerator.
         */
        private class IETabAction extends BrowserAction {
            private static final long serialVersionUID = 1L;

            public IETabAction(BrowsersTabbedPane browsersTabbedPane) {
                super(browsersTabbedPane, "Internet Explorer");
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, MENU_ACR_KEY));
            }

            public void actionPerformed(ActionEvent e) {
                // createIEComponent attaches only the status, title, progress and navigation
                // listeners. It applies no proxy, feature or user-agent settings and adds no
                // recording listeners.
                getTabbedPane().addBrowser(createIEComponent());
            }
        }

        /**
         * All actions work on browsersTabbedPane. The same instances go to both the toolbar and
         * the menus, so enabling or disabling one changes both places.
         */
        private void createActions() {
            goBackAction = new GoBackAction(browsersTabbedPane);
            goForwardAction = new GoForwardAction(browsersTabbedPane);
            refreshAction = new RefreshAction(browsersTabbedPane);
            stopAction = new StopAction(browsersTabbedPane);
            goHomeAction = new GoHomeAction(browsersTabbedPane, baseUrl);
            stopRecordingAction = new StopRecordingAction(browsersTabbedPane);
            cancelRecordingAction = new CancelRecordingAction(browsersTabbedPane);
            pauseRecordingAction = new PauseRecordingAction(browsersTabbedPane);
            resumeRecordingAction = new ResumeRecordingAction(browsersTabbedPane);
            commentsRecordingAction = new CommentsRecordingAction(browsersTabbedPane);
        }

        private JComponent createToolBar() {
            // Besides the actions, the toolbar gets baseUrl. updateAddressBar and the navigation
            // listener later write into this toolbar.
            toolBar = new ToolBar(browsersTabbedPane, goBackAction, goForwardAction, refreshAction, stopAction, goHomeAction, stopRecordingAction, cancelRecordingAction, pauseRecordingAction, resumeRecordingAction, commentsRecordingAction, baseUrl);

            JPanel toolBarPanel = new JPanel(new BorderLayout());

            toolBarPanel.add(toolBar, BorderLayout.NORTH);
            toolBarPanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);

            return toolBarPanel;
        }

        private void createWindowsNewTabMenu(JMenu fileMenu) {

            // On 32-bit Windows a "New Tab" submenu offers both IE and Mozilla. On other Windows
            // builds only the IE item is added, directly to the File menu.
            if (PlatformContext.isX32()) {
                JMenu newTabMenu = new JMenu("New Tab");

                newTabMenu.add(new IETabAction(browsersTabbedPane));
                newTabMenu.add(new MozillaTabAction(browsersTabbedPane));

                fileMenu.add(newTabMenu);
            } else {
                fileMenu.add(new IETabAction(browsersTabbedPane));
            }
        }

        private JMenuBar createMenuBar() {
            JMenu fileMenu = new JMenu("File");

            // The new-tab entries depend on the platform: Windows uses createWindowsNewTabMenu and
            // Linux gets the Mozilla action. Other platforms get no new-tab item at all.
            if (PlatformContext.isWindows()) {
                createWindowsNewTabMenu(fileMenu);
            }

            if (PlatformContext.isLinux()) {
                fileMenu.add(new MozillaTabAction(browsersTabbedPane));
            }

            // Close, Exit and About are new action instances made here, unlike the navigation
            // actions, which are shared with the toolbar.
            fileMenu.add(new CloseAction(browsersTabbedPane));
            fileMenu.addSeparator();

            fileMenu.add(new ExitAction(this));

            JMenu viewMenu = new JMenu("View");
            viewMenu.add(refreshAction);

            JMenu goMenu = new JMenu("Go");
            goMenu.add(goHomeAction);
            goMenu.addSeparator();
            goMenu.add(stopAction);
            goMenu.add(goBackAction);
            goMenu.add(goForwardAction);

            JMenu helpMenu = new JMenu("Help");
            helpMenu.add(new AboutAction(this));

            JMenuBar menuBar = new JMenuBar();
            menuBar.add(fileMenu);
            menuBar.add(viewMenu);
            menuBar.add(goMenu);
            menuBar.add(helpMenu);


            // The menu bar is installed on the frame here; the returned reference is extra.
            setJMenuBar(menuBar);
            return menuBar;
        }

        /**
         * Both are created in createStatusBar. The listeners check them for null before use.
         */
        private JLabel statusText;
        private JProgressBar progress;

        private JPanel createStatusBar() {
            // The progress bar stays hidden until navigationStarted shows it, and
            // navigationFinished hides it again.
            progress = new JProgressBar();
            progress.setPreferredSize(new Dimension(150, 20));
            progress.setMinimumSize(new Dimension(150, 20));
            progress.setVisible(false);
            statusText = new JLabel();

            JPanel statusBar = new JPanel();
            statusBar.setLayout(new BorderLayout());
            statusBar.setBorder(BorderFactory.createEmptyBorder());
            // In the SOUTH slot of BorderLayout only the preferred height of 20 takes effect; the
            // width follows the frame.
            statusBar.setPreferredSize(new Dimension(Integer.MAX_VALUE, 20));

            statusBar.add(progress, BorderLayout.EAST);
            statusBar.add(statusText, BorderLayout.CENTER);

            return statusBar;
        }

        /**
         * Configure default browser settings.
         * @param browser
         */
        void configureBrowser(Browser browser) {
            // The same listener objects are registered on every tab. They tell tabs apart by the
            // browser carried in each event, not by per-tab state.
            browser.addNavigationListener(navigationListener);
            browser.addProgressListener(progressListener);
            browser.addStatusListener(statusListener);
            browser.addTitleListener(titleListener);
        }

        private Browser createIEComponent() {
            Browser ieBrowser =
                BrowserFactory.createBrowser(BrowserType.IE);

            configureBrowser(ieBrowser);

            return ieBrowser;
        }

        /**
         * Create a Mozilla browser with the configured proxy and browser settings.
         */
        private Browser createMozillaComponent() {
            Browser mozillaBrowser = BrowserFactory.createBrowser(BrowserType.Mozilla);
            Utils.scriptLog.debugLog(className,"createMozillaComponent", "", "", "Method Called.");
            ScriptBrowserSettings configuredSettingsObj = Utils.getScriptBrowserSettings();
            //set the proxy server settings for all the embedded browser
            if(configuredSettingsObj.getProxySetting() != configuredSettingsObj.NOPROXY ) {
            	setHTTPProxyConfiguration();
            	setHTTPSProxyConfiguration(); 
            	setProxyServerException();
            }
            
            // The certificate handler is installed only when the settings ask to ignore HTTPS
            // warnings. Otherwise the browser's own handling applies.
            if((Utils.getScriptBrowserSettings()).isIgnoreHTTPSWarnings()) {
            	setSecurityCertificationErrors(mozillaBrowser);
            }
            
            // Cookies and cache are cleared for every new tab, before features, listeners and the
            // first navigation.
            Utils.clearCookieAndCache(mozillaBrowser);
            enableDisableBrowserOptions(mozillaBrowser);
            configureBrowser(mozillaBrowser);
            addNavigationListeners(mozillaBrowser);

            // Only a real MozillaBrowser gets a RecordingHttpListener. XPCOM is started on first
            // use, and the listener is handed to it through Xpcom.invokeLater.
            if (mozillaBrowser instanceof MozillaBrowser) {
                if (!Xpcom.isInitialized()) {
                    Xpcom.initialize();
                }
                // The field is overwritten for each new tab, so it always refers to the listener
                // of the most recently created Mozilla tab.
                Xpcom.invokeLater(recordingHttpListenerObj = new RecordingHttpListener());
                recordingHttpListenerObj.setBrowserInstance(mozillaBrowser);
            }

            return mozillaBrowser;
        }
        /**
        * This method set the Security Handler for browser.
        * @param mozillaBrowser Mozilla instance of the browser.
        */
        private void  setSecurityCertificationErrors(Browser mozillaBrowser) {
        	  Utils.scriptLog.debugLog(className,"setSecurityCertificationErrors", "", "", "Method called.");	
        	  mozillaBrowser.setHttpSecurityHandler(new HttpSecurityHandler() {
        		    public HttpSecurityAction onSecurityProblem(Set<SecurityProblem> securityProblems) {
        		    	// Loading goes on whenever the reported set contains
        		    	// NOT_TRUSTED_CERTIFICATE, even if other problems are listed with it. For
        		    	// example, {NOT_TRUSTED_CERTIFICATE, another problem} continues, while any
        		    	// set without it aborts.
        		    	if (securityProblems.contains(SecurityProblem.NOT_TRUSTED_CERTIFICATE)) {
        		    		  // Proceed loading the page.
        		    		  Utils.scriptLog.debugLog(className,"setSecurityCertificationErrors", "", "", "Setting Configured Successfully.");
        		    		  return HttpSecurityAction.CONTINUE;
        		    	}
        		    	  
        		    	//we can handle other possible issues here.
        		    	 return HttpSecurityAction.ABORT;            
        		   }
        	  });         	 
        }
        /**
         * this is to set the proxy server exception.
         */
        private void  setProxyServerException() {
        	Utils.scriptLog.debugLog(className,"setProxyServerException", "", "", "Method called.");	
            ScriptBrowserSettings configuredSettingsObj = Utils.getScriptBrowserSettings();
            // Get ProxyServerConfig from BrowserServices
            ProxyConfig proxyConfig = BrowserServices.getInstance().getProxyConfig();
            // "NA" marks an unset exception list and is checked below.
            String proxyServerException = "NA";
            // With the system proxy, the exceptions come from the
            // ixrorio.script.proxyServer.exception key of the script configuration. Otherwise they
            // come from the manual settings.
            if(configuredSettingsObj.getProxySetting() == configuredSettingsObj.SYSTEMPROXY)
             	proxyServerException = Utils.scriptConfig.getValue("ixrorio.script.proxyServer.exception");
            else
            	proxyServerException = configuredSettingsObj.getExceptions();
           
             //In case of proxy server exception are not configured then avoid seting this configuration.
             if(!proxyServerException.equals("NA")){
            	 Utils.scriptLog.debugLog(className,"setProxyServerException", "", "", "proxyServerException="+proxyServerException);	
            	 // Applied to the shared ProxyConfig, so it affects all browsers.
            	 proxyConfig.setExceptions(proxyServerException);
                 Utils.scriptLog.debugLog(className,"setProxyServerException", "", "", "Setting Configured Successfully.");	
             }
        }
    	/**
         * This method retrieves the settings for Http proxy servers from the script configuration or browser settings and sets this in embedded browser.
         */
        private void setHTTPProxyConfiguration(){
        	Utils.scriptLog.debugLog(className,"setHTTPProxyConfiguration", "", "", "Method called.");	
            ScriptBrowserSettings configuredSettingsObj = Utils.getScriptBrowserSettings();
            // Get ProxyServerConfig from BrowserServices
            ProxyConfig proxyConfig = BrowserServices.getInstance().getProxyConfig();

            // "NA:" is only a starting value. In the system-proxy branch it is replaced by the
            // configured string, and in the manual branch it stays as it is.
            String httpProxy = "NA:";
            
            String[] address ;
            String[] login ;
            if(configuredSettingsObj.getProxySetting() == configuredSettingsObj.SYSTEMPROXY) {
            	
                 httpProxy = Utils.scriptConfig.getValue("ixrorio.script.proxyServer.http");
                 String httpProxyAuth = Utils.scriptConfig.getValue("ixrorio.script.proxyServer.http.authentication");
            
                 // A value such as "host:8080" splits into host and port. A value without a colon,
                 // such as "NA", yields one element and returns before any proxy is set.
                 address = httpProxy.split(":");
                      
                if (address.length < 2) return;
                
                // The authentication value is expected as user/password. A value without "/" gives
                // one element, so the proxy is still set but no login handler is added.
                login = httpProxyAuth.split("/");
            } else {
            	
            	// The manual branch always builds two-element arrays. Since httpProxy stays "NA:"
            	// here, only an empty host or port prevents the proxy from being set.
            	address = new String[] { configuredSettingsObj.getHttpServerIP(),configuredSettingsObj.getHttpServerPort() };
            	login = new String[] {configuredSettingsObj.getHttpServerUserName(),configuredSettingsObj.getHttpServerPassword()};
            }     
                 
            	// In case of http proxy is not configured (no host or port) then avoid seting this configuration.
                if(!httpProxy.equals("NA") && !address[0].equals("") && !address[1].equals("")) {
                	// Integer.parseInt throws NumberFormatException for a port that is not a whole
                	// number, and the exception leaves createMozillaComponent.
                	proxyConfig.setProxy(ServerType.HTTP,  new ProxyServer(address[0], Integer.parseInt(address[1])));
                 
                	//if username and password is not configured then avoid adding AuthenticationHandler
                	if (login.length < 2) return;
                
       /*
        * The AuthenticationHandler supplies the configured login and password
        * when the proxy server asks for them.
        */
                	proxyConfig.setAuthenticationHandler(ServerType.HTTP, new AuthenticationHandler() {
                        // Returns the same captured user and password for every authentication
                        // request from the HTTP proxy.
                        public ProxyServerLogin authenticationRequired(ServerType serverType) {
                           return new ProxyServerLogin(login[0], login[1]);
                        }
                     });
                 
                 
                    Utils.scriptLog.debugLog(className,"setHTTPProxyConfiguration", "", "", "Setting Configured Successfully.");	
                }
               
            }
        /**
         * This method retrieves the settings for Https proxy servers from the script configuration or browser settings and sets this in embedded browser.
         */
        private void setHTTPSProxyConfiguration(){
        	// Same steps as setHTTPProxyConfiguration, but it reads the https keys or HTTPS manual
        	// settings and registers them under ServerType.SSL.
        	Utils.scriptLog.debugLog(className,"setHTTPSProxyConfiguration", "", "", "Method called.");	
            ScriptBrowserSettings configuredSettingsObj = Utils.getScriptBrowserSettings();
            // Get ProxyServerConfig from BrowserServices
            ProxyConfig proxyConfig = BrowserServices.getInstance().getProxyConfig();
            String[] address ;
            String[] login ;
            String httpsProxy = "NA:";
            
            
            if(configuredSettingsObj.getProxySetting() == configuredSettingsObj.SYSTEMPROXY) {
            	  httpsProxy = Utils.scriptConfig.getValue("ixrorio.script.proxyServer.https");
                  String httpsProxyAuth = Utils.scriptConfig.getValue("ixrorio.script.proxyServer.https.authentication");
                  
                  // "host:8443" splits into host and port. A value without a colon returns at
                  // once.
                  address = httpsProxy.split(":");
                  
                  if (address.length < 2) return;
                  
                  // user/password format as in the HTTP case. Without "/" the proxy is set but no
                  // login handler is added.
                  login = httpsProxyAuth.split("/");
            } else {
            	  // The manual branch keeps httpsProxy as "NA:", so only an empty host or port
            	  // skips the setting.
            	  address = new String[] { configuredSettingsObj.getHttpsServerIP(),configuredSettingsObj.getHttpsServerPort() };
                  login = new String[] {configuredSettingsObj.getHttpsServerUserName(),configuredSettingsObj.getHttpsServerPassword() };
            }
                
              
                // In case of https proxy is not configured (no host or port) then avoid seting this configuration.
                if(!httpsProxy.equals("NA") && !address[0].equals("") && !address[1].equals(""))
                {
                	Utils.scriptLog.debugLog(className,"setHTTPSProxyConfiguration", "", "", "The proxy for https is seted");	
                	// A port that is not a number throws NumberFormatException from parseInt.
                	proxyConfig.setProxy(ServerType.SSL,  new ProxyServer(address[0], Integer.parseInt(address[1])));
                        
                	//If username and password is not configured then avoid using  AuthenticationHandler
                	if (login.length < 2) return;
                            
            /*
             * The AuthenticationHandler supplies the configured login and password
             * when the proxy server asks for them.
             */
                    
                	proxyConfig.setAuthenticationHandler(ServerType.SSL, new AuthenticationHandler() {
                    // Supplies the captured HTTPS user and password for every request.
                    public ProxyServerLogin authenticationRequired(ServerType serverType) {
                       return new ProxyServerLogin(login[0], login[1]);
                    }
                  });
                                        
                  Utils.scriptLog.debugLog(className,"setHTTPSProxyConfiguration", "", "", "Setting Configured Successfully.");	
               }
        }
        
        
        /**
         * method used to enable disable browser option as specified in the script browser settings.
         * @param browser
         */
        private void enableDisableBrowserOptions(Browser browser) {
        	Utils.scriptLog.debugLog(className,"EnableDisableBrowserOtions", "", "", "method called.");
             // Each of the three features is switched on or off explicitly, so the browser's
             // defaults never decide them.
             Configurable configurable = browser.getConfigurable();
             ScriptBrowserSettings configuredSettingsObj = Utils.getScriptBrowserSettings();
     		if (configuredSettingsObj.isEnableJavaScript()){
    			Utils.scriptLog.debugLog(className,"EnableDisableBrowserOtions", "", "", "Enabling JavaScript feature.");
                 configurable.enableFeature(Feature.JAVASCRIPT);}
             else {
            	 Utils.scriptLog.debugLog(className,"EnableDisableBrowserOtions", "", "", "Disabling JavaScript feature.");
                 configurable.disableFeature(Feature.JAVASCRIPT);
             }
             
     		if (configuredSettingsObj.isImageDownload()){
     			Utils.scriptLog.debugLog(className,"EnableDisableBrowserOtions", "", "", "Enabling ImageDownload feature.");
                 configurable.enableFeature(Feature.DOWNLOAD_IMAGES);
     		}
             else {
            	 Utils.scriptLog.debugLog(className,"EnableDisableBrowserOtions", "", "", "Disabling ImageDownload feature.");
                 configurable.disableFeature(Feature.DOWNLOAD_IMAGES);
             }
             
     		// This flag is inverted compared with the two above: true disables plugins.
     		if(configuredSettingsObj.isDisablePlugins()) {
     			Utils.scriptLog.debugLog(className,"EnableDisableBrowserOtions", "", "", "Disabling Plugins feature.");
                 configurable.disableFeature(Feature.PLUGINS);
             }else {
            	 Utils.scriptLog.debugLog(className,"EnableDisableBrowserOtions", "", "", "Enabling Plugins feature.");
                  configurable.enableFeature(Feature.PLUGINS);
             }
           
     		// An empty user agent or the "NA" marker makes the fixed default string below take
     		// effect.
     		if(!configuredSettingsObj.getUserAgent().equals("") && !configuredSettingsObj.getUserAgent().equals("NA")){
     			Utils.scriptLog.debugLog(className,"EnableDisableBrowserOtions", "", "", "Setting User Agent="+configuredSettingsObj.getUserAgent());
     			browser.setUserAgent(configuredSettingsObj.getUserAgent());
     	     
     		} else{
     			Utils.scriptLog.debugLog(className,"EnableDisableBrowserOtions", "", "", "Setting User Agent=Mozilla/4.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24");
     			browser.setUserAgent("Mozilla/4.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24");
     		}
         
           
        }
        
        private void addNavigationListeners(Browser browser) {
        	Utils.scriptLog.debugLog(className,"addNavigationListeners", "", "", "method called.");
        	
             // The listener chosen depends on the protocol. WebClickAndScript gets a ClickListener
             // and setupListeners. Every other protocol gets an IxrorioCEventListener attached to
             // the document the browser has at creation time, plus setupLogListeners.
             IxroRioBrowserNavigationEventListener navListener = new IxroRioBrowserNavigationEventListener(browser);
             if(Utils.getProtocol().equals("WebClickAndScript")){
            	 navListener.setClickListener(new ClickListener(browser));
            	 navListener.setupListeners(browser);
             }
             else{
            	 IxrorioCEventListener cEventListener = new IxrorioCEventListener(); 
                 cEventListener.addEventListeners(browser.getDocument());
                 navListener.setcEventListener(cEventListener);
            	 navListener.setupLogListeners(browser);
             }
             
             // This is added after configureBrowser, so it is registered after the shared UI
             // navigation listener.
             browser.addNavigationListener(navListener);
             // Generate the scripts with all formatters once the browser is disposed.
             browser.addDisposeListener(new DisposeListener() {
                 public void browserDisposed(DisposeEvent event) {
                	 Utils.scriptLog.debugLog(className,"addNavigationListeners", "", "", "browser disposed called.");	
                	 for(OutputFormatter format : NSBrowser.formatters)
       				  {
       					format.generateScripts(Utils.clicks, Utils.clickUrlMapFinal);	
       								  
       				  }
                	
                	 Utils.scriptLog.debugLog(className,"addNavigationListeners", "", "", "browser disposed Exiting.");	
                	 NSBrowser.formatters.clear();
                 }
             });
           
        }
        
        private Browser createSafariComponent() {
            Browser safariBrowser =
                BrowserFactory.createBrowser(BrowserType.Safari);

            configureBrowser(safariBrowser);

            return safariBrowser;
        }

        /**
         * The event's maximum and current progress are cast to int and applied on the Swing
         * thread.
         */
        private final ProgressListener progressListener = new ProgressListener() {
            public void progressChanged(final ProgressChangedEvent event) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        progress.setMaximum((int) event.getMaxProgress());
                        progress.setValue((int) event.getCurrentProgress());
                    }
                });
            }
        };

        private final StatusListener statusListener = new StatusListener() {
            public void statusChanged(final StatusChangedEvent event) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The check covers events that arrive before createStatusBar has created
                        // the label.
                        if (statusText != null) {
                            statusText.setText(event.getStatusText());
                        }
                    }
                });
            }
        };

        private final NavigationListener navigationListener = new NavigationListener() {
            // Shows the progress bar and copies the new URL into the address bar. about:blank is
            // only logged, so the address bar keeps its previous text.
            public void navigationStarted(final NavigationEvent event) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {

                        if (null != progress) {
                            progress.setVisible(true);
                            progress.validate();
                        }
                        
                        if (null != toolBar) {
                        	String url = event.getUrl();
                            if(!("about:blank".equalsIgnoreCase(url)))
                            	toolBar.updateAddress(event.getUrl());
                            else
                        	Utils.scriptLog.debugLog(className,"navigationStarted", "", "", "Url is not a valid url"+url);
                            
                        }
                        
                        

                    }
                });
            }

            // updateBackForwardButtons posts its own invokeLater, so the buttons change one
            // event-thread turn after the progress bar is hidden.
            public void navigationFinished(
                final NavigationFinishedEvent event) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        updateBackForwardButtons(event.getBrowser());

                        if (null != progress) {
                            progress.setVisible(false);
                        }
                    }
                });
            }
        };

        private final TitleListener titleListener = new TitleListener() {
            public void titleChanged(final TitleChangedEvent event) {
                // Unlike the other listeners, this runs on the calling thread without invokeLater.
                // Pages titled about:blank leave the tab label unchanged.
                if (event.getTitle().equals("about:blank")) {
                    return;
                }

                StringBuilder title = new StringBuilder();

                // Labels are always 25 characters, plus "..." when shortened. For example, "Home"
                // becomes 24 spaces with "Home" inserted in front, cut to 25 characters: "Home"
                // followed by 21 spaces. A 26-character title keeps its first 25 characters
                // followed by "...", 28 in total. A title of exactly 25 characters also takes the
                // second branch and gets "...".
                if (event.getTitle().length() < 25) {
                    title.replace(0, 25, "                        ");
                    title.insert(0, event.getTitle());
                    title.setLength(25);
                } else {
                    title.append(event.getTitle());
                    title.setLength(25);
                    title.append("...");
                }
                // Passes the full title together with the fixed-width label.
                browsersTabbedPane.updateTitle(event.getBrowser(),
                                               event.getTitle(),
                                               title.toString());
            }
        };

        /**
         * Created in createToolBar. It is null until then, which the navigation listener checks.
         */
        private ToolBar toolBar;
        private BrowsersTabbedPane browsersTabbedPane;

        private GoBackAction goBackAction;
        private GoForwardAction goForwardAction;
        private RefreshAction refreshAction;
        private StopAction stopAction;
        private GoHomeAction goHomeAction;
        
        /**
         * Public and static so code outside this class can reach them. Each new frame replaces
         * them with its own instances.
         */
        public static PauseRecordingAction pauseRecordingAction;
        public static ResumeRecordingAction resumeRecordingAction;

        private CancelRecordingAction cancelRecordingAction;
	    private StopRecordingAction stopRecordingAction;
	    private CommentsRecordingAction commentsRecordingAction;
        private static final long serialVersionUID = 1L;

		/**
		 * Returns the text in the address field. This can differ from the loaded page if the user
		 * has typed into the field.
		 */
		public String getBrowserURL() {
			return toolBar.getNavigationBar().getAddressField().getText();
		}
		public BrowsersTabbedPane getBrowsersTabbedPane() {
			return browsersTabbedPane;
		}
		/**
		 * Only the field changes. The component in the content pane, the actions, the toolbar and
		 * the menus keep the pane they were built with.
		 */
		public void setBrowsersTabbedPane(BrowsersTabbedPane browsersTab) {
			browsersTabbedPane  = browsersTab;
		}
        
}
