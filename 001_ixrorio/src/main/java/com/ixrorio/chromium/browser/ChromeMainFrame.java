/*
 * Builds the recorder's Chromium window: a maximized Swing frame with a menu bar, a tabbed pane of
 * JxBrowser tabs and a status bar. The constructor decodes the start URL, then
 * createBrowserWindowWithListener creates the engine and main browser, seeds cookies, adds the
 * first tab and wires the JxBrowser callbacks for status and title, navigation, injected recorder
 * scripts, file choosers, popups opened as tabs, the context menu, HTTP capture and close
 * handling. The callbacks share static state kept in Utils (recorded clicks, comments, the last
 * browse element) and the static popup lists here. When the main browser or engine closes, the
 * recorded clicks go to the output formatters to write scripts. loadUrlToBrowser must be called
 * after construction to start loading the page.
 */
package com.ixrorio.chromium.browser;

import com.cavisson.ixrorio.gui.java.client.common.ScriptBrowserSettings;
import com.ixrorio.browser.Utils;
import com.ixrorio.chromium.tabbedFactory.ChromeMenuBar;
import com.ixrorio.chromium.tabbedFactory.Tab;
import com.ixrorio.chromium.tabbedFactory.TabCaption;
import com.ixrorio.chromium.tabbedFactory.TabContent;
import com.ixrorio.chromium.tabbedFactory.TabbedPane;
import com.ixrorio.resources.ReadJsFileFromJar;
import com.ixrorio.script.elements.AbstractElement;
import com.ixrorio.script.elements.NsBrowseFile;
import com.ixrorio.script.formatters.OutputFormatter;
import com.ixrorio.script.formatters.RDTOutputFormatter;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.CreatePopupCallback;
import com.teamdev.jxbrowser.browser.callback.InjectCssCallback;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.browser.callback.OpenFileCallback;
import com.teamdev.jxbrowser.browser.callback.OpenFilesCallback;
import com.teamdev.jxbrowser.browser.callback.OpenPopupCallback;
import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback;
import com.teamdev.jxbrowser.browser.event.BrowserClosed;
import com.teamdev.jxbrowser.browser.event.ConsoleMessageReceived;
import com.teamdev.jxbrowser.browser.event.StatusChanged;
import com.teamdev.jxbrowser.browser.event.TitleChanged;
import com.teamdev.jxbrowser.cookie.Cookie;
import com.teamdev.jxbrowser.cookie.CookieStore;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.event.EngineClosed;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.ui.Point;
import com.teamdev.jxbrowser.ui.Rect;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;

import org.apache.commons.io.FileUtils;

import pac1.Bean.XPRAUtil;

public class ChromeMainFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * Holds the main tab plus one tab for each popup that addNewTabListener opens in this window.
	 */
	public TabbedPane tabbedPane = null;
    /**
     * Main browser built from ChromeBrowserConfigurationSettings; the file-chooser code passes
     * this instance to Utils.addClick, including when the chooser was opened from a popup tab.
     */
    private Browser browser;
    private JProgressBar progressBar;
    private JLabel statusText;
    /**
     * Static, so each new frame overwrites it; it gives the host for seeded cookies and is the URL
     * that loadUrlToBrowser navigates to.
     */
    public static String baseUrl;
    /**
     * Tag passed as the class argument of every log call in this class.
     */
    private static final String className = "ChromeMainFrame"; 
    /**
     * Reassigned by each createTab call, so after popups open it refers to the most recently
     * created tab's content, not the main one.
     */
    protected TabContent tabContent;
    protected TabCaption tabCaption;
    /** The main browser's tab caption; tabCaption moves on to each new popup tab. */
    private TabCaption mainTabCaption;
    /**
     * Set to true by the close listeners, either after scripts are generated or at once when the
     * recording was cancelled; callers poll it through isBrowserDisposed().
     */
    private boolean isBrowserDisposed;
    /**
     * Frames created by addPopUpNavigationListeners; closeAllBroswerInstance disposes each of them
     * when the window is closed.
     */
    public static ArrayList<JFrame> popUpFrameList = new ArrayList<>();
    /**
     * Every popup browser opened as a tab or frame; they are closed one by one before the engine
     * is closed.
     */
    public static ArrayList<Browser> popUpBrowserList = new ArrayList<>();
    /**
     * Console text written by the injected load handler and matched by the ConsoleMessageReceived
     * listener, so both sides must keep the same wording.
     */
    public static final String PAGE_LOADED_COMPLETELY =  "Page loaded completely";
    /**
     * Five worker threads shared with the navigation listener for its background work; dispose()
     * shuts the pool down.
     */
    ExecutorService browserExecutor = Executors.newFixedThreadPool(5);
    /**
     * Set from the same configuration object that built the browser; addCookie and the RDT close
     * listener read it, so it must be set before either runs.
     */
    private Engine engine = null;

  
   
    public ChromeMainFrame(String baseUrlValue) {
    	baseUrl = baseUrlValue;
        try {
        	baseUrl = URLDecoder.decode(baseUrlValue, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        // Builds and shows the frame with all listeners attached, but loads no page; navigation
        // waits for loadUrlToBrowser.
        createBrowserWindowWithListener();
        validate();
        repaint();
    }  
    
    /** The navigation work ends with the window, so the recorder can end with its last window. */
    @Override
    public void dispose() {
    	// shutdown() only stops new submissions; tasks already queued by the navigation listener
    	// still run to completion.
    	browserExecutor.shutdown();
    	super.dispose();
    }

    public void loadUrlToBrowser()
    {
    	// Loads the decoded start URL into the main browser; tabs, cookies and listeners already
    	// exist by then, so the first page is recorded.
    	browser.navigation().loadUrl(baseUrl);
    }

    /**
     * Order matters: the browser and engine come first because cookies need the engine's cookie
     * store, the tab needs the browser, and the menu bar created below also takes the browser.
     */
    private void createBrowserWindowWithListener() {
    	Utils.scriptLog.debugLog(className,"createBrowserWindowWithListener","","","constructor called.");
    	tabbedPane = new TabbedPane(); 
    	browser = createChormeBrowserWithconfiguration();
    	addCookieToBrowser();
    	Tab tab = createTab(baseUrl, this, browser);
    	mainTabCaption = tab.getCaption();
    	insertTab(tabbedPane, tab);
    	// The title uses the sixth-, fourth- and third-from-last and the last segment of
    	// Utils.scriptName split on "/"; for "a/b/c/d/e/f/g" (seven parts) that is indices 1, 3, 4
    	// and 6, giving "b/d/e/g". The name needs at least six segments, or the array access
    	// throws here uncaught.
    	String scFrameTitle = Utils.scriptName;
    	String[] scFrameTitleArr = scFrameTitle.split("/");
    	scFrameTitle = scFrameTitleArr[scFrameTitleArr.length - 6] +"/" + scFrameTitleArr[scFrameTitleArr.length - 4] +"/" + scFrameTitleArr[scFrameTitleArr.length - 3] +"/" + scFrameTitleArr[scFrameTitleArr.length - 1];      
    	setTitle("Ixrorio Browser - " + scFrameTitle + "/" + Utils.getFlowName() );
    	
    	try{
            // The icon is looked up next to this class; any failure is swallowed so a missing
            // image leaves the default icon and does not stop the window from opening.
            URL u = getClass().getResource("logo_TitleIcon.png");
            Image image = Toolkit.getDefaultToolkit().getImage(u);
            setIconImage(image);
    	}catch (Exception e) {
     		//do nothing;; 
     	}
    	 // The close handler asks for confirmation; the two branches differ in wording and in the
    	 // extra steps for a recording in progress (cancel flag and instance stop).
    	 addWindowListener(new WindowAdapter() {
    		   
    		 @Override
             public void windowClosing(WindowEvent windowEvent) {
             	
             	// A non-null nsChromeBrowser is taken to mean a recording session is active.
             	if( Utils.nsChromeBrowser != null)
             	{
         			int i = JOptionPane.showConfirmDialog(Utils.getDialogFrame(), "Do you want to cancel the Recording?","Confirm",
         					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
         			
         			if(i == JOptionPane.YES_OPTION)
         			{
         				try { 
         					// RECORDER_STATE 1 makes the BrowserClosed listener return without
         					// generating scripts, so confirming here discards the recording.
         					Utils.RECORDER_STATE = 1; //when recording in progress and user press cancel
         					
         					// The close operation is read after windowClosing returns, so setting
         					// it here decides whether Swing also disposes the frame after this
         					// handler.
         					setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
         					if(com.ixrorio.chromium.tabbedFactory.ChromeToolBar.debuggingFrame != null)
         						com.ixrorio.chromium.tabbedFactory.ChromeToolBar.debuggingFrame.dispose();
             				// Teardown order: tabs first, then popup browsers, popup frames and
             				// the engine, then the frame itself, whose dispose() also shuts the
             				// executor down.
             				tabbedPane.disposeAllTabs();
             				closeAllBroswerInstance();
 							dispose();
         				} catch (Exception e) {
         					Utils.scriptLog.stackTraceLog(className,"windowClosing","","","Exception : ",e);
         				}    finally {
         						// In finally, so the session instance for NSChromeBrowser.userName
         						// is stopped even when teardown threw.
         						Utils.getNsChromeBrowser();
         						XPRAUtil.stopXpraInstance(NSChromeBrowser.userName);
         				}
         			} else {
         				// JFrame defaults to HIDE_ON_CLOSE, so without this a "No" answer would
         				// still hide the window.
         				setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
         			}
         				
             	}
             	else
             	{
         			int i = JOptionPane.showConfirmDialog(Utils.getDialogFrame(), "are you sure to dispose the recorder browser?","Confirm",
         					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
         			if(i == JOptionPane.YES_OPTION)
         			{
         				try{
         					setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
         					if(com.ixrorio.chromium.tabbedFactory.ChromeToolBar.debuggingFrame != null)
         						com.ixrorio.chromium.tabbedFactory.ChromeToolBar.debuggingFrame.dispose();
         					tabbedPane.disposeAllTabs();
         					closeAllBroswerInstance();
         					dispose();
         				}catch (Exception e) {
         					Utils.scriptLog.stackTraceLog(className,"windowClosing","","","Exception : ",e);
         				}
         			} else {
         				setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
         			}
             	}
             }

         });
        // Menu bar on top, browser tabs in the centre and the status bar at the bottom of the
        // frame's BorderLayout.
        add(createMenuBar(), BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
        
        /* To set frame maximized */
        setExtendedState(getExtendedState()| JFrame.MAXIMIZED_BOTH);
    
        setSize(new Dimension(800, 600));
        // A null argument centres the frame on the screen.
        setLocationRelativeTo(null);
        setVisible(true);
    }

	/**
	 * Header-map cookies take precedence; the modified-cookie map is used only when the header map
	 * is empty. Each cookie is set for the host of baseUrl, and a failure on one entry is logged
	 * while the loop goes on with the rest.
	 */
	private void addCookieToBrowser() {
		try {
			ScriptBrowserSettings scriptBrowserSettings =  Utils.getScriptBrowserSettings();
			if(scriptBrowserSettings.getHeaderMap().size() > 0)
			{
				addJNLPBasedCookie(scriptBrowserSettings.getHeaderMap());
			}
			else if(scriptBrowserSettings.getModifiedCookieMap().size() > 0)
			{
				Iterator<Entry<String, String>> temp = scriptBrowserSettings.getModifiedCookieMap().entrySet().iterator();
				while (temp.hasNext()) {
	                Map.Entry<String, String> entry = temp.next();
	                String key = entry.getKey();
	                String value = entry.getValue();
	                try {
	                	// new URL(baseUrl) is built per entry, so a malformed baseUrl logs one
	                	// exception per cookie and none are added.
	                	addCookie(new URL(baseUrl).getHost(), key, value);
					} catch (Exception e) {
						Utils.scriptLog.stackTraceLog(className,"addCookieToBrowser","","","Exception : ",e);
					} 
			    }
			}
			
		} catch (Exception e) {
			Utils.scriptLog.stackTraceLog(className,"addCookieToBrowser","","","Exception : ",e);
		} 
	}

	/**
	 * Each header value array holds a type at index 0 and the value at index 2; only entries typed
	 * "Cookie" become cookies, named by the map key. For key "SID" mapped to {"Cookie", x, "42"}
	 * the cookie SID=42 is set for the baseUrl host, and index 1 is not read.
	 */
	private void addJNLPBasedCookie(LinkedHashMap<String, String[]> headerMap) {
		Object[] headerObj = headerMap.keySet().toArray();
		// The initial array is replaced by the map's own array on each pass; it only gives the
		// variable a type.
		String[] valueArray = new String[3];
		for (int x = 0; x < headerMap.size(); x++) {
			String key = (String) headerObj[x];
		    valueArray = headerMap.get(key); 
		    if(valueArray[0].equals("Cookie"))
		    {
		    	try {
		    		addCookie(new URL(baseUrl).getHost(), key, valueArray[2]);
				} catch (Exception e) {
					Utils.scriptLog.stackTraceLog(className,"addJNLPBasedCookie","","","Exception : ",e);
				} 
		    }
		}
	}

	/**
	 * Writes one cookie into the engine's store, scoped to the given host with path "/" so it is
	 * sent for every path on that host, then persists the store so it survives an engine restart.
	 */
	private void addCookie(String host, String key, String value) {
		Utils.scriptLog.debugLogAlways(className,"addCookie","","","host :" + host + ", key = "+ key + ", value = " + value);
		CookieStore cookieStore = engine.cookieStore();
		cookieStore.set(Cookie.newBuilder(host)
		                .name(key)
		                .value(value)
		                .path("/")
		                .build());
		// Persist cookies to disk
		cookieStore.persist();
	}

	/**
	 * Selecting right after adding makes the newest tab, such as a just-opened popup, the visible
	 * one.
	 */
	private void insertTab(TabbedPane pane, Tab tab) {
        pane.addTab(tab);
        pane.selectTab(tab);
    }

    /**
     * The menu bar is bound to the main browser only, not to popup tabs.
     */
    private Component createMenuBar() {
        ChromeMenuBar cMenuBar = new ChromeMenuBar(this, browser);
        return cMenuBar.createMenuBar();
    }

    /**
     * The progress bar starts hidden; statusText is filled by the StatusChanged listener, which
     * may run before this method, hence its null check.
     */
    private Component createStatusBar() {
        progressBar = new JProgressBar();
        progressBar.setPreferredSize(new Dimension(150, 20));
        progressBar.setMinimumSize(new Dimension(150, 20));
        progressBar.setVisible(false);

        statusText = new JLabel();

        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new BorderLayout());
        statusPanel.setBorder(BorderFactory.createEmptyBorder());
        statusPanel.setPreferredSize(new Dimension(Integer.MAX_VALUE, 20));
        statusPanel.add(progressBar, BorderLayout.EAST);
        statusPanel.add(statusText, BorderLayout.CENTER);
        return statusPanel;
    }

    /**
     * A null browser falls back to the main browser. Each call replaces the tabContent and
     * tabCaption fields, and the caption starts as "about:blank" until a title listener changes
     * it.
     */
    private Tab createTab(String url, final ChromeMainFrame frame, Browser browser) {
    	Utils.scriptLog.debugLog(className,"createinitUI","","","constructor called.");
    	if(browser != null){
    		tabContent = new TabContent(browser, this);
    	}else{
    		tabContent = new TabContent(this.browser, this);
    	}
    	tabContent.createComponents();
    	tabCaption = new TabCaption();
    	tabCaption.setTitle("about:blank");
        return new Tab(tabCaption, tabContent);
    }

    /**
     * Builds the browser and engine from one configuration, then attaches listeners in a fixed
     * order. The file-chooser view comes from the configuration's static browser map, so the
     * configuration must have registered a view for this browser. Both WebClickAndScript protocols
     * use the web-click HTTP listener and all others the recording listener; RDT watches the
     * engine for closing, the rest the browser.
     */
    private Browser createChormeBrowserWithconfiguration() {
    	Browser browser = null;
    	ChromeBrowserConfigurationSettings config = new ChromeBrowserConfigurationSettings();
    	browser = config.getBrowserWithConfiguration();
    	engine =  config.getEngine();
    	addStatusAndTitleBrowser(browser);
        addPageNavigationListeners(browser);
        addJavaScriptContextListener(browser);
        addFileChooserListener(browser, ChromeBrowserConfigurationSettings.getBrowserMap().get(browser));
        // The checkpoint context menu is added only when checkpoints are enabled.
        if (Utils.getIsEnableCheckPoint()){
        	addMouseRightClickOption(browser);
        }
        addNewTabListener(browser);
        if(Utils.getProtocol().equals("WebClickAndScript") || Utils.getProtocol().equals("WebClickAndScript(JAVA)"))
		{
		  ChromeWebClickHttpListener webClickHttpListener =  new ChromeWebClickHttpListener(this);
		  webClickHttpListener.addAllSubscriptionsToEngine();
		}
		else
		{
			ChromeRecordingHttpListener rHttpListener =  new ChromeRecordingHttpListener(this);
			rHttpListener.addAllSubscriptionsToEngine();
		}
		if(!Utils.getProtocol().equals("RealDeviceTesting(RDT)"))
			addBrowserDisposeListener(browser);
		else
			addRDTBrowserDisposeListener(browser);
        return browser;
    }
    
    /**
     * Installs handlers for single- and multi-file inputs. The filter text joins the page's
     * accepted extensions: description "Images" with [png, jpg] becomes "Images(*.png,*.jpg)". A
     * null or empty result from the chooser cancels the browser's request.
     */
    private void addFileChooserListener(Browser loadedBrowser, BrowserView view) 
    {
    	loadedBrowser.set(OpenFileCallback.class, (params, tell) -> {
    		try {
    			
				String[] extArray = new String[params.acceptableExtensions().size()];
				String[] extensionList = params.acceptableExtensions().toArray(extArray);
				String filterDescription = params.filterDescription();
				
				ArrayList<Path> filePath_List = getFilePathFromFileChooser(view, false, extensionList, filterDescription + "(*." + String.join(",*.", extensionList) + ")");
				Utils.scriptLog.debugLog(className,"addFileChooserListener"," OpenFileCallback callback called "
	                    ,"","Selected file path = " + filePath_List);
				if ((filePath_List != null) && (filePath_List.size() > 0)) {
					// Single-file inputs take only the first chosen path.
					tell.open(filePath_List.get(0));
				} else {
					tell.cancel();
				}
			} catch (Exception e) {
				Utils.scriptLog.stackTraceLog(className,"addFileChooserListener","","","Exception : ",e);
			}
        });
    		
    	
    	loadedBrowser.set(OpenFilesCallback.class, (params, tell) -> {
    		try {
    			
				String[] extArray = new String[params.acceptableExtensions().size()];
				String[] extList = params.acceptableExtensions().toArray(extArray);
				String filterDescription = params.filterDescription();
				ArrayList<Path> filePath_List = getFilePathFromFileChooser(view, true, extList,filterDescription + "(*." + String.join(",*.", extList) + ")");
				Utils.scriptLog.debugLog(className,"addFileChooserListener"," OpenFilesCallback callback called "
	                    ,"","Selected file path = " + filePath_List);
				if ((filePath_List != null) && (filePath_List.size() > 0)) {
					// Multi-file inputs pass every chosen path as an array.
					tell.open(filePath_List.toArray(new Path[filePath_List.size()]));
				} else {
					tell.cancel();
				}
			} catch (Exception e) {
				Utils.scriptLog.stackTraceLog(className,"addFileChooserListener","","","Exception : ",e);
			}
    			
        });
    }
    
    /**
     * Shows the chooser on the Swing thread with invokeAndWait, so the calling browser callback
     * waits for the user's answer. The result is an empty list when the dialog is cancelled and
     * null when an exception was caught.
     */
    private ArrayList<Path> getFilePathFromFileChooser(BrowserView view, boolean isMultiSelect, String[] filter, String fileFilterDescription) {
    try {
    	ArrayList<Path> filePath = new ArrayList<Path>();
    	SwingUtilities.invokeAndWait(new Runnable() {
    		public void run()
    		{
    			// The chooser is rooted at NS_WDIR and limited by RestrictedFileSystemView; if the
    			// variable is unset, new File(null) throws, invokeAndWait rethrows it wrapped, and
    			// the outer catch returns null, which cancels the browser's file request.
    			String wdir = System.getenv("NS_WDIR");
    			File file = new File(wdir);
    			FileSystemView restrictedView = new RestrictedFileSystemView(FileSystemView.getFileSystemView(),file);
    		    JFileChooser fileChooser = new JFileChooser(file, restrictedView);
    			fileChooser.setMultiSelectionEnabled(isMultiSelect);
    			if (filter.length > 0)
    			{
    				FileNameExtensionFilter fileFilter = new FileNameExtensionFilter(fileFilterDescription,  filter);
    				fileChooser.addChoosableFileFilter(fileFilter);
    				// The accept-all filter stays available next to the page's filter so other
    				// file types can still be picked.
    				fileChooser.setAcceptAllFileFilterUsed(true);
    			}
	    		int returnValue =  fileChooser.showOpenDialog(view);
	    		if (returnValue == JFileChooser.APPROVE_OPTION) {
	    			File[] selectedFileList = fileChooser.getSelectedFiles();
	    			// In single-select mode getSelectedFiles can be empty, so the one file comes
	    			// from getSelectedFile instead.
	    			if (!isMultiSelect)
	    			{
	    				selectedFileList = new File[1];
	    				
	    				selectedFileList[0] = fileChooser.getSelectedFile();
	    				
	    			}
	    			File selectedFile = null;
	    			String filePathForBrowseElement = "";
	    			if (null != selectedFileList && selectedFileList.length > 0) {
	    				for(int i =0; i < selectedFileList.length; i++)
	    				{
	    					selectedFile = selectedFileList[i];
	    					filePath.add(Paths.get(selectedFile.getAbsolutePath()));
							
							// A controller name wrapped in parentheses loses its first and last
							// characters, "(ctl1)" becoming "ctl1"; an empty name becomes "work".
							String userNameTemp = Utils.getScriptBrowserSettings().getControllerName();
							if (userNameTemp.indexOf("(") != -1 && userNameTemp.lastIndexOf(")") != -1)
							{
								userNameTemp = userNameTemp.substring(1, userNameTemp.length()-1);
							}
							if (userNameTemp != null && userNameTemp.equals(""))
							{
								userNameTemp = "work";
							}
							// Builds the path recorded for the browse element: a fixed home
							// prefix, the controller name, the script name and the file name. With
							// two files the paths are joined by commas, as "P/a.txt,P/b.txt".
							String path = "/home/cavisson/"+userNameTemp+"/"+Utils.scriptName+"/";
							if (filePathForBrowseElement.equals(""))
	    					{
	    						filePathForBrowseElement = path + selectedFile.getName();
	    					}
	    					else
	    					{
	    						filePathForBrowseElement = filePathForBrowseElement + "," + path + selectedFile.getName();
	    					}
	    					String scriptPath = Utils.getScriptNameWithPath();
	    					try {
								// Each chosen file is copied into the script directory; a copy
								// failure is logged and the remaining files are still processed
								// and recorded.
								FileUtils.copyFileToDirectory(selectedFile, new File(scriptPath));
							} catch (IOException e) {
								Utils.scriptLog.stackTraceLog(className,"getFilePathFromFileChooser","","","Exception : ",e);
							}
	    				}

					}
	    			// Only when the last recorded element is a browse-file element does it receive
	    			// the joined path and get recorded as a click; clearing it afterwards stops a
	    			// later chooser from updating the same element.
	    			if(null != Utils.lastBrowseElement && Utils.lastBrowseElement instanceof NsBrowseFile)
	    			{
	    				String userNameTemp = Utils.getScriptBrowserSettings().getControllerName();
						if (userNameTemp.indexOf("(") != -1 && userNameTemp.lastIndexOf(")") != -1)
						{
							userNameTemp = userNameTemp.substring(1, userNameTemp.length()-1);
						}
						if (userNameTemp != null && userNameTemp.equals(""))
						{
							userNameTemp = "work";
						}
	    				Utils.lastBrowseElement.setValue(filePathForBrowseElement);
	    				Utils.addClick(browser, Utils.lastBrowseElement);
	    				Utils.lastBrowseElement = null;
	    			}
	    		}
    			return;
    		}
    	});
    	
    	// The list was filled on the Swing thread; invokeAndWait returning makes those additions
    	// visible to this thread.
    	return filePath;
	} catch (Exception e) {
		Utils.scriptLog.stackTraceLog(className,"getFilePathFromFileChooser","","","Exception : ",e);
		
	}
    return null;
    
}

    /**
     * Status text is applied on the Swing thread because browser events arrive on other threads.
     */
    private void addStatusAndTitleBrowser(Browser browser) {
    	Utils.scriptLog.debugLog(className,"addStatusAndTitleBrowser","","","Method called.");
       
    	
    	// Add status changed listener
        browser.on(StatusChanged.class, event -> {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (statusText != null) {
                        statusText.setText(event.statusText());
                    }
                }
            });
        });

        // Add title changed listener
        browser.on(TitleChanged.class, event -> {
        	// "about:blank" titles are ignored, so the caption keeps the last real page title.
        	if (event.title().equals("about:blank"))
        	{
        		// do nothing.
        		return;
        	}
        	//Perform char limit 
            final StringBuilder title = new StringBuilder();
            // Titles under 25 characters are padded: the empty builder gets 24 spaces, the title
            // goes in front, and the length is cut to 25; "Home" (4 chars) becomes "Home" followed
            // by 21 spaces.
            if (event.title().length() < 25) {
            	title.replace(0, 25, "                        "); //pad the title with blank spaces
            	title.insert(0, event.title());
            	title.setLength(25); // limit the text to 25 chars
            	// Writes to the main tab's caption, which this listener is attached to only for
            	// the main browser.
            	mainTabCaption.setTitle(title.toString());
            }
            else
            {
            	// Titles of 25 or more characters keep their first 25 characters plus "...", 28
            	// characters in all, so a 40-character title loses its last 15.
            	title.append(event.title());
            	title.setLength(25); // limit text to 25 chars
            	title.append("..."); 
            	mainTabCaption.setTitle(title.toString());
            }
        });
    }

    /**
     * Maps the protocol for the navigation listener: any protocol containing "ClickAndScript"
     * becomes "WebClickAndScript", for example "WebClickAndScript(JAVA)"; RDT is passed as is; all
     * others pass an empty string.
     */
    private void addPageNavigationListeners(Browser browser) {
    	Utils.scriptLog.debugLog(className,"addPageNavigationListeners","","","method called.");
    	String userProtocol = "";
    	if (Utils.getProtocol().contains("ClickAndScript")){
    		userProtocol = "WebClickAndScript";
    	} else if (Utils.getProtocol().equals("RealDeviceTesting(RDT)")) {
    		userProtocol = "RealDeviceTesting(RDT)";
    	}
    		
        ChromeBrowserNavigationListener navListener = new ChromeBrowserNavigationListener(browser,this, userProtocol, browserExecutor);
        navListener.addLoadListeners();
    }
    
    /**
     * The JavaScript callback runs for each frame as its script context is created. The main frame
     * gets the load marker and WebSocket wrapper (HTTP/HTML only), the selector scripts and, when
     * enabled, scroll capture; every frame gets the paste listener. An exception is logged and the
     * frame still loads, because the callback always proceeds.
     */
    public void addJavaScriptContextListener(Browser mainBrowser) {
    	try{
    		ChromeWebSocketCallback wbsCallback = new ChromeWebSocketCallback();
        	DomInsertJSCallback jsCallback = new DomInsertJSCallback(mainBrowser);
        	ChromePasteEventListener pasteEventlistener = new ChromePasteEventListener(mainBrowser);
        	// Inject the recorder scripts into each loaded frame
        	mainBrowser.set(InjectJsCallback.class, params ->  {
        		try {
	       			 if (params.frame().isMain()) 
		       			{
		       				// The window object is used to expose Java callback objects to page
		       				// scripts under fixed property names.
		       				JsObject jsObject = params.frame().executeJavaScript("window");
		       				ScriptBrowserSettings brSetting = Utils.getScriptBrowserSettings();
		       				String jsToExecute = "";
		       		       	// Only HTTP/HTML protocols get the load marker and WebSocket capture.
		       		       	if(Utils.getScriptBrowserSettings().getProtocol().contains("HTTP/HTML"))
		       		       	{	
			       				// The load handler logs PAGE_LOADED_COMPLETELY, which the console
			       				// listener registered below watches for.
			       				jsToExecute = " window.addEventListener( \"load\", function() {\n" + 
			       		       			"  console.log('Page loaded completely');\n" + 
			       		       			"}, false);";
			       		       	params.frame().executeJavaScript(jsToExecute);
			       				// Exposes the Java WebSocket callback as window.websocketCallback;
			       				// the proxy script calls its onOpen, onMessage, onClose, onError
			       				// and onSend methods.
			       				jsObject.putProperty("websocketCallback", wbsCallback);
			     
			       				// WebSocket is replaced by a Proxy that builds the native socket
			       				// with the page's URL and subprotocol arguments and forwards open,
			       				// message, close and error events to Java. send is wrapped as well. Blob or File data
			       				// is read asynchronously into an ArrayBuffer before onSend; typed
			       				// arrays pass their underlying buffer, and other data passes as
			       				// is. The native send is always called afterwards with the
			       				// original arguments.
			       				jsToExecute = "window.nativeWebsocket = window.WebSocket;" +
			       				        "function concat(arrays) {" + 
			       		       			"    let totalLength = arrays.reduce((acc, value) => acc + value.length, 0);" + 
			       		       			"    if (!arrays.length){" + 
			       		       			"       return null;" + 
			       		       			"   }" + 
			       		       			"  let result = new Uint8Array(totalLength);" + 
			       		       			"      let length = 0;" + 
			       		       			"     for(let array of arrays) {" + 
			       		       			"      result.set(array, length);" + 
			       		       			"      length += array.length;" + 
			       		       			"     }" + 
			       		       			"   return result;" + 
			       		       			" }" + 
			       				        "window.WebSocket = new Proxy(window.nativeWebsocket, {\r\n" + 
			       				        "      construct: function(target, args) {\r\n" + 
			       				        "          const ws = new target(...args);  " + 
			       				        "          ws.addEventListener('open', function(openEvent) {" +   
			       				        "              console.log('Websocket Constructor called ...');" + 
			       				        "           window.websocketCallback.onOpen(openEvent);" + 
			       				        "          });" + 
			       				        "          ws.addEventListener('message', function(msgEvent) {" + 
			       				        "              window.websocketCallback.onMessage(msgEvent, msgEvent.data);" + 
			       				        "         });" + 
			       				        "          ws.addEventListener('close', function(closeEvent, reason) {" + 
			       				        "              window.websocketCallback.onClose(closeEvent);" + 
			       				        "        });" + 
			       				        "          ws.addEventListener('error', function(errorEvent) {" + 
			       				        "              window.websocketCallback.onError(errorEvent);" + 
			       				        "        });" + 
			       				        "          ws.nativeSend = ws.send;" + 
			       				        "          ws.send = new Proxy(ws.nativeSend, {" + 
			       				        "             apply: function(target, thisArg, args) {" +  
			       		       			"                  concat(args);" +
			       				        "               let data = args[0];	" + 
			       				        "                  if (data instanceof Blob || data instanceof File) {" +  
			       				        "                     try {" +  
			       				        "                       data.arrayBuffer().then((val) => {" + 
			       				        "                           window.websocketCallback.onSend(thisArg, val);" +    
			       				        "                       });" + 
			       				        "                   } catch (e) {" + 
			       				        "                       console.log('Exception in onSend Method = ', e);" +  
			       				        "                        window.websocketCallback.onSend(thisArg, '');" +  
			       				        "                    }" + 
			       				        "                }" + 
			       				        "                else if(data instanceof Object && data.buffer != undefined){" + 
			       				        "                     window.websocketCallback.onSend(thisArg, data.buffer);" +     
			       				        "                }" +     
			       				        "                else{" +  
			       				        "                    window.websocketCallback.onSend(thisArg, data);" +  
			       				        "                  }" + 
			       				        "                                    return target.apply(thisArg, args);" + 
			       				        "              }" + 
			       				        "        });" + 
			       				        "          return ws;" + 
			       				        " }" + 
			       				        "});";
			       				
			       				params.frame().executeJavaScript(jsToExecute);
		       				}
		       		       	// CSS selector generator used by the recorder
		       		       	jsToExecute = "!function(t,e){t.CssSelectorGenerator=e()}(self,(()=>(()=>{\"use strict\";var t,e,n={d:(t,e)=>{for(var o in e)n.o(e,o)&&!n.o(t,o)&&Object.defineProperty(t,o,{enumerable:!0,get:e[o]})},o:(t,e)=>Object.prototype.hasOwnProperty.call(t,e),r:t=>{\"undefined\"!=typeof Symbol&&Symbol.toStringTag&&Object.defineProperty(t,Symbol.toStringTag,{value:\"Module\"}),Object.defineProperty(t,\"__esModule\",{value:!0})}},o={};function r(t){return t&&t instanceof Element}n.r(o),n.d(o,{default:()=>X,getCssSelector:()=>Q}),function(t){t.NONE=\"none\",t.DESCENDANT=\"descendant\",t.CHILD=\"child\"}(t||(t={})),function(t){t.id=\"id\",t.class=\"class\",t.tag=\"tag\",t.attribute=\"attribute\",t.nthchild=\"nthchild\",t.nthoftype=\"nthoftype\"}(e||(e={}));const i=\"CssSelectorGenerator\";function c(t=\"unknown problem\",...e){console.warn(`${i}: ${t}`,...e)}const u={selectors:[e.id,e.class,e.tag,e.attribute],includeTag:!1,whitelist:[],blacklist:[],combineWithinSelector:!0,combineBetweenSelectors:!0,root:null,maxCombinations:Number.POSITIVE_INFINITY,maxCandidates:Number.POSITIVE_INFINITY};function s(t){return t instanceof RegExp}function a(t){return[\"string\",\"function\"].includes(typeof t)||s(t)}function l(t){return Array.isArray(t)?t.filter(a):[]}function f(t){const e=[Node.DOCUMENT_NODE,Node.DOCUMENT_FRAGMENT_NODE,Node.ELEMENT_NODE];return function(t){return t instanceof Node}(t)&&e.includes(t.nodeType)}function d(t,e){if(f(t))return t.contains(e)||c(\"element root mismatch\",\"Provided root does not contain the element. This will most likely result in producing a fallback selector using element's real root node. If you plan to use the selector using provided root (e.g. `root.querySelector`), it will nto work as intended.\"),t;const n=e.getRootNode({composed:!1});return f(n)?(n!==document&&c(\"shadow root inferred\",\"You did not provide a root and the element is a child of Shadow DOM. This will produce a selector using ShadowRoot as a root. If you plan to use the selector using document as a root (e.g. `document.querySelector`), it will not work as intended.\"),n):e.ownerDocument.querySelector(\":root\")}function m(t){return\"number\"==typeof t?t:Number.POSITIVE_INFINITY}function p(t=[]){const[e=[],...n]=t;return 0===n.length?e:n.reduce(((t,e)=>t.filter((t=>e.includes(t)))),e)}function h(t){return[].concat(...t)}function g(t){const e=t.map((t=>{if(s(t))return e=>t.test(e);if(\"function\"==typeof t)return e=>{const n=t(e);return\"boolean\"!=typeof n?(c(\"pattern matcher function invalid\",\"Provided pattern matching function does not return boolean. It's result will be ignored.\",t),!1):n};if(\"string\"==typeof t){const e=new RegExp(\"^\"+t.replace(/[|\\\\{}()[\\]^$+?.]/g,\"\\\\$&\").replace(/\\*/g,\".+\")+\"$\");return t=>e.test(t)}return c(\"pattern matcher invalid\",\"Pattern matching only accepts strings, regular expressions and/or functions. This item is invalid and will be ignored.\",t),()=>!1}));return t=>e.some((e=>e(t)))}function y(t,e,n){const o=Array.from(d(n,t[0]).querySelectorAll(e));return o.length===t.length&&t.every((t=>o.includes(t)))}function b(t,e){e=null!=e?e:function(t){return t.ownerDocument.querySelector(\":root\")}(t);const n=[];let o=t;for(;r(o)&&o!==e;)n.push(o),o=o.parentElement;return n}function N(t,e){return p(t.map((t=>b(t,e))))}const S=\" > \",E=\" \",w={[t.NONE]:{type:t.NONE,value:\"\"},[t.DESCENDANT]:{type:t.DESCENDANT,value:S},[t.CHILD]:{type:t.CHILD,value:E}},v=\", \",C=new RegExp([\"^$\",\"\\\\s\"].join(\"|\")),I=new RegExp([\"^$\"].join(\"|\")),T=[e.nthoftype,e.tag,e.id,e.class,e.attribute,e.nthchild],O=g([\"class\",\"id\",\"ng-*\"]);function x({nodeName:t}){return`[${t}]`}function A({nodeName:t,nodeValue:e}){return`[${t}=\"${q(e)}\"]`}function j(t){const e=Array.from(t.attributes).filter((e=>function({nodeName:t},e){const n=e.tagName.toLowerCase();return!([\"input\",\"option\"].includes(n)&&\"value\"===t||O(t))}(e,t)));return[...e.map(x),...e.map(A)]}function D(t){return(t.getAttribute(\"class\")||\"\").trim().split(/\\s+/).filter((t=>!I.test(t))).map((t=>`.${q(t)}`))}function $(t){const e=t.getAttribute(\"id\")||\"\",n=`#${q(e)}`,o=t.getRootNode({composed:!1});return!C.test(e)&&y([t],n,o)?[n]:[]}function R(t){const e=t.parentNode;if(e){const n=Array.from(e.childNodes).filter(r).indexOf(t);if(n>-1)return[`:nth-child(${n+1})`]}return[]}function P(t){return[q(t.tagName.toLowerCase())]}function _(t){const e=[...new Set(h(t.map(P)))];return 0===e.length||e.length>1?[]:[e[0]]}function k(t){const e=_([t])[0],n=t.parentElement;if(n){const o=Array.from(n.children).filter((t=>t.tagName.toLowerCase()===e)),r=o.indexOf(t);if(r>-1)return[`${e}:nth-of-type(${r+1})`]}return[]}function L(t=[],{maxResults:e=Number.POSITIVE_INFINITY}={}){return Array.from(function*(t=[],{maxResults:e=Number.POSITIVE_INFINITY}={}){let n=0,o=F(1);for(;o.length<=t.length&&n<e;){n+=1;const e=o.map((e=>t[e]));yield e,o=M(o,t.length-1)}}(t,{maxResults:e}))}function M(t=[],e=0){const n=t.length;if(0===n)return[];const o=[...t];o[n-1]+=1;for(let t=n-1;t>=0;t--)if(o[t]>e){if(0===t)return F(n+1);o[t-1]++,o[t]=o[t-1]+1}return o[n-1]>e?F(n+1):o}function F(t=1){return Array.from(Array(t).keys())}const V=\":\".charCodeAt(0).toString(16).toUpperCase(),Y=/[ !\"#$%&'()\\[\\]{|}<>*+,./;=?@^`~\\\\]/;function q(t=\"\"){var e,n;return null!==(n=null===(e=null===CSS||void 0===CSS?void 0:CSS.escape)||void 0===e?void 0:e.call(CSS,t))&&void 0!==n?n:function(t=\"\"){return t.split(\"\").map((t=>\":\"===t?`\\\\${V} `:Y.test(t)?`\\\\${t}`:escape(t).replace(/%/g,\"\\\\\"))).join(\"\")}(t)}const B={tag:_,id:function(t){return 0===t.length||t.length>1?[]:$(t[0])},class:function(t){return p(t.map(D))},attribute:function(t){return p(t.map(j))},nthchild:function(t){return p(t.map(R))},nthoftype:function(t){return p(t.map(k))}},G={tag:P,id:$,class:D,attribute:j,nthchild:R,nthoftype:k};function H(t){return t.includes(e.tag)||t.includes(e.nthoftype)?[...t]:[...t,e.tag]}function W(t={}){const n=[...T];return t[e.tag]&&t[e.nthoftype]&&n.splice(n.indexOf(e.tag),1),n.map((e=>{return(o=t)[n=e]?o[n].join(\"\"):\"\";var n,o})).join(\"\")}function U(t,e,n=\"\",o){const r=function(t,e){return\"\"===e?t:function(t,e){return[...t.map((t=>e+E+t)),...t.map((t=>e+S+t))]}(t,e)}(function(t,e,n){const o=function(t,e){const{blacklist:n,whitelist:o,combineWithinSelector:r,maxCombinations:i}=e,c=g(n),u=g(o);return function(t){const{selectors:e,includeTag:n}=t,o=[].concat(e);return n&&!o.includes(\"tag\")&&o.push(\"tag\"),o}(e).reduce(((e,n)=>{const o=function(t,e){var n;return(null!==(n=B[e])&&void 0!==n?n:()=>[])(t)}(t,n),s=function(t=[],e,n){return t.filter((t=>n(t)||!e(t)))}(o,c,u),a=function(t=[],e){return t.sort(((t,n)=>{const o=e(t),r=e(n);return o&&!r?-1:!o&&r?1:0}))}(s,u);return e[n]=r?L(a,{maxResults:i}):a.map((t=>[t])),e}),{})}(t,n),r=function(t,e){return function(t){const{selectors:e,combineBetweenSelectors:n,includeTag:o,maxCandidates:r}=t,i=n?L(e,{maxResults:r}):e.map((t=>[t]));return o?i.map(H):i}(e).map((e=>function(t,e){const n={};return t.forEach((t=>{const o=e[t];o.length>0&&(n[t]=o)})),function(t={}){let e=[];return Object.entries(t).forEach((([t,n])=>{e=n.flatMap((n=>0===e.length?[{[t]:n}]:e.map((e=>Object.assign(Object.assign({},e),{[t]:n})))))})),e}(n).map(W)}(e,t))).filter((t=>t.length>0))}(o,n),i=h(r);return[...new Set(i)]}(t,o.root,o),n);for(const e of r)if(y(t,e,o.root))return e;return null}function z(t){return{value:t,include:!1}}function J({selectors:t,operator:n}){let o=[...T];t[e.tag]&&t[e.nthoftype]&&(o=o.filter((t=>t!==e.tag)));let r=\"\";return o.forEach((e=>{(t[e]||[]).forEach((({value:t,include:e})=>{e&&(r+=t)}))})),n.value+r}function K(n){return[\":root\",...b(n).reverse().map((n=>{const o=function(e,n,o=t.NONE){const r={};return n.forEach((t=>{Reflect.set(r,t,function(t,e){return G[e](t)}(e,t).map(z))})),{element:e,operator:w[o],selectors:r}}(n,[e.nthchild],t.DESCENDANT);return o.selectors.nthchild.forEach((t=>{t.include=!0})),o})).map(J)].join(\"\")}function Q(t,n={}){const o=function(t){(t instanceof NodeList||t instanceof HTMLCollection)&&(t=Array.from(t));const e=(Array.isArray(t)?t:[t]).filter(r);return[...new Set(e)]}(t),i=function(t,n={}){const o=Object.assign(Object.assign({},u),n);return{selectors:(r=o.selectors,Array.isArray(r)?r.filter((t=>{return n=e,o=t,Object.values(n).includes(o);var n,o})):[]),whitelist:l(o.whitelist),blacklist:l(o.blacklist),root:d(o.root,t),combineWithinSelector:!!o.combineWithinSelector,combineBetweenSelectors:!!o.combineBetweenSelectors,includeTag:!!o.includeTag,maxCombinations:m(o.maxCombinations),maxCandidates:m(o.maxCandidates)};var r}(o[0],n);let c=\"\",s=i.root;function a(){return function(t,e,n=\"\",o){if(0===t.length)return null;const r=[t.length>1?t:[],...N(t,e).map((t=>[t]))];for(const t of r){const e=U(t,0,n,o);if(e)return{foundElements:t,selector:e}}return null}(o,s,c,i)}let f=a();for(;f;){const{foundElements:t,selector:e}=f;if(y(o,e,i.root))return e;s=t[0],c=e,f=a()}return o.length>1?o.map((t=>Q(t,i))).join(v):function(t){return t.map(K).join(v)}(o)}const X=Q;return o})()));";
		       		       	// Defines the global CssSelectorGenerator with getCssSelector; it runs
		       		       	// before the recorder selector script and the CavSelector instance set
		       		       	// up next.
		       		       	params.frame().executeJavaScript(jsToExecute);
				       		 jsToExecute = Utils.cavrecordSelectorJS;
				       		 params.frame().executeJavaScript(jsToExecute);
				     		 // Creates the page-global cavSelector with level limits 5 and 10 and
				     		 // the custom key attributes from the script settings, written as a
				     		 // JavaScript array by Utils.formatArrayList.
				     		 jsToExecute = String.format("let cavSelector = new CavSelector({xMaxLevel: 5, yMaxLevel: 10, keyAttrs: %s});", 
				     				 																						Utils.formatArrayList(brSetting.getCustomAttributeSelectors()));
				     		 params.frame().executeJavaScript(jsToExecute);
				     		 Utils.scriptLog.debugLog(className,"addJavaScriptContextListener","","","jsToExecute = " + jsToExecute + 
				     				 ", customSelector = " + brSetting.getCustomAttributeSelectors());
			       			// Scroll capture is added only when scroll recording is on and the
			       			// protocol is a WebClickAndScript one.
			       			if(Utils.getScriptBrowserSettings().isRecordScrollEvent() && 
			       					Utils.getProtocol().contains("WebClickAndScript")){
			       				jsObject.putProperty("scrollListenerObj", new ChromeScrollEventListener(mainBrowser));
								// Debounced: each scroll event clears the pending timer, so the
								// handler runs once, 100 ms after the last event, with the final
								// offsets; scrolls at 0, 50 and 90 ms produce one call at about
								// 190 ms.
								String scrollHandlerJS = "" +
										"var scrollTimeout;\r\n" + 
										"window.addEventListener('scroll', function(evt) {\r\n" + 
										"  clearTimeout(scrollTimeout);\r\n" + 
										"  scrollTimeout = setTimeout(function() {\r\n" + 
										"    var scrollX = window.pageXOffset;\r\n" + 
										"    var scrollY = window.pageYOffset;\r\n" + 
										"    console.log('Scroll position: X=' + scrollX + ', Y=' + scrollY);\r\n" + 
										"    scrollListenerObj.handleEvent(evt, scrollX, scrollY, null);" + 
										"  }, 100);\r\n" + 
										"});";
								params.frame().executeJavaScript(scrollHandlerJS);
			       			
			       			}
		       			}
		       			// Outside the main-frame block, so iframes get the paste listener too.
		       			JsObject jsObject = params.frame().executeJavaScript("window");
	       				jsObject.putProperty("pasteEvtCallbackObject", pasteEventlistener);	
	       				// The paste listener is added at DOMContentLoaded in the capture phase and
	       				// reacts only to textarea and text-like inputs (text, password, search,
	       				// tel, email, number); it passes the field value read during the paste
	       				// event to the Java handler.
	       				String pasteEvtJS = "document.addEventListener('DOMContentLoaded', function () {      \r\n" + 
	       						"        document.addEventListener('paste', function(event) {\r\n" + 
	    												"            \r\n" + 
	    												"            const nodeName = event?.target?.nodeName;\r\n" + 
	    												"            const type = event?.target?.type.toLowerCase();\r\n" + 
	    												"            console.log(\"nodeName->\" + nodeName , \"type->\" + type);" + 

	    												"            if((nodeName!= null && nodeName == 'INPUT' && type != null && (type == 'text' || type == 'password' || type == 'search' || type == 'tel' || type == 'email' || type == 'number')) "
	    												+ "|| (nodeName!= null && nodeName == 'TEXTAREA'))\r\n" + 
	    												"            {\r\n" +                            
						
							       					 	"                \r\n" + 
							       					 	"                const initialValue = event.target.value;\r\n" + 
							       					 	"                console.log(\"initialValue= \" , initialValue);" 
							       					 	+ "                      "
							       					 	+ "                                          " + 
							       					 	"                      pasteEvtCallbackObject.handleEvent(event, initialValue);\r\n" + 
							       					 	"" + 
							       					 	"            }\r\n" + 
	    												"        }, true); \r\n" + 
	    												"    });";
	       				params.frame().executeJavaScript(pasteEvtJS);
	       				
        			
        		} catch (Exception e) {
        			Utils.scriptLog.stackTraceLog(className,"addJavaScriptContextListener","","","Exception : ",e);
        		} 
        			// Always lets the frame continue loading, whether or not injection succeeded.
        			return InjectJsCallback.Response.proceed();
        		});
        	
        	//WINDOW.ONLOAD CALLBACK
        	mainBrowser.on(ConsoleMessageReceived.class, event -> {
        		if(event.consoleMessage().message().contains(PAGE_LOADED_COMPLETELY))
        		{
        			System.out.println("window.onload was fired for the main frame.");
        		}
        	});
    	}catch (Exception e) {
			Utils.scriptLog.stackTraceLog(className,"addJavaScriptContextListener","","","Exception : ",e);
		}
    	
    } 
    
    /**
     * Opens each popup in its own JFrame instead of a tab: the frame gets a navigation listener, a
     * file chooser and, when enabled, the checkpoint menu, and is added to popUpFrameList. Closing
     * the frame closes the browser, and a closed browser hides the frame. The method calls itself
     * for each popup, so popups opened by popups are handled the same way.
     */
    private void addPopUpNavigationListeners(Browser mainBrowser) {
    	boolean isRecording = false;
    	if(Utils.getProtocol().equals("WebClickAndScript"))
    		isRecording = true;
    	
    	mainBrowser.set(CreatePopupCallback.class, params -> {
        return CreatePopupCallback.Response.create();
        });
    	   mainBrowser.set(OpenPopupCallback.class, params -> {
    	Browser popupBrowser = params.popupBrowser(); 
    	
    	SwingUtilities.invokeLater(new Runnable() 
    	{
  			 @Override
  			 public void run() {
  				 
   			   JFrame newtabBrowserFrame = new JFrame("");
   		       newtabBrowserFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
   		       ChromeBrowserPopUpNavigationListener popupNavigaListener = 
   					  new ChromeBrowserPopUpNavigationListener(popupBrowser,newtabBrowserFrame);
   				  popupNavigaListener.addLoadListeners();
   				  popUpFrameList.add(newtabBrowserFrame);
   				  // Wrap the popup browser in a view
   				  BrowserView view = BrowserView.newInstance(popupBrowser);
   				  ChromeBrowserConfigurationSettings.browserMap.put(mainBrowser,view);
   				  addFileChooserListener(popupBrowser, view);
   		           // Get screen width and height.
   		           Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
   		           int screenWidth = screenSize.width;
   		           int screenHeight = screenSize.height;

   		           // Set width 80% of screen width and height 70% of screen height.
   		           int width = screenWidth * 80 / 100;
   		           int height = screenHeight * 70 / 100;
   		           int x = screenWidth / 8;
   		           int y = screenHeight / 8;

   				   Rect rectSize =   params.initialBounds();
   				   popupBrowser.resize(width, height);
   				   newtabBrowserFrame.setSize(width, height);
   				   newtabBrowserFrame.add(view, BorderLayout.CENTER);
   				   newtabBrowserFrame.setLocation(rectSize.x(), rectSize.y());
   				   newtabBrowserFrame.setVisible(true);
   				   
   				// Add a window listener to close the browser when the window is closed.
   				newtabBrowserFrame.addWindowListener(new WindowAdapter() {
   				@Override
   				public void windowClosing(WindowEvent windowEvent) {
   					// Closing the frame closes the popup browser, whose BrowserClosed event then
   					// hides the frame.
   					popupBrowser.close();
   					}
   				});
   				
   				popupBrowser.on(BrowserClosed.class, event -> {
   					newtabBrowserFrame.setVisible(false);
   					});
   				popUpBrowserList.add(popupBrowser);
   		        if (Utils.getIsEnableCheckPoint()){
   		        	addMouseRightClickOption(popupBrowser);
   		        }
   				// Registering on the popup too makes its own popups open in frames.
   				addPopUpNavigationListeners(popupBrowser);
   	       
  			 } //end run
  		 });//end invokeLater 	 
    		return OpenPopupCallback.Response.proceed();
        });
    } 
    

    /**
     * Turns each popup opened by the given browser into a tab in this window, with its own
     * navigation listener, file chooser and optional checkpoint menu, and calls itself on the
     * popup so nested popups also become tabs. When a popup browser closes, its tab is removed.
     */
    private void addNewTabListener(Browser mainBrowser) {
    	mainBrowser.set(CreatePopupCallback.class, params -> {
        return CreatePopupCallback.Response.create();
        });
    	mainBrowser.set(OpenPopupCallback.class, params -> {
    	Browser popupBrowser = params.popupBrowser(); 
    	
    	SwingUtilities.invokeLater(new Runnable() 
    	{
  			 @Override
  			 public void run() {
  				ChromeBrowserPopUpNavigationListener navListener = new ChromeBrowserPopUpNavigationListener(popupBrowser, ChromeMainFrame.this);
  				navListener.addLoadListeners();
  				// Wrap the popup browser in a view
  				BrowserView view = BrowserView.newInstance(popupBrowser);
  				// The view must be in browserMap before addMouseRightClickOption runs, because
  				// that method looks the view up there to anchor the context menu.
  				ChromeBrowserConfigurationSettings.browserMap.put(popupBrowser,view);
  				addFileChooserListener(popupBrowser, view);
  		      	popUpBrowserList.add(popupBrowser);

  		        if (Utils.getIsEnableCheckPoint()){
  	        			addMouseRightClickOption(popupBrowser);
  	          }
                // createTab replaces the tabContent and tabCaption fields with this popup's tab.
                Tab tab = createTab(baseUrl, ChromeMainFrame.this, popupBrowser);
                insertTab(tabbedPane, tab);
                
                addNewTabListener(popupBrowser);
                
                popupBrowser.on(BrowserClosed.class, event -> {
                	// Closing the popup browser, for example through window.close() in the page,
                	// removes its tab.
                	tabbedPane.closeTabAutomatically(tab.getContent(), tab);
                	Utils.scriptLog.debugLog(className,"addNewTabListener","","","Tab closed ..");
					});
  			 }
  			 
  		 });
    		
    		
    		return OpenPopupCallback.Response.proceed();
        });
		
    }

    /**
     * When the main browser closes after a normal finish, comments are attached to clicks, every
     * formatter writes scripts from the clicks and URL map, the formatter list is cleared and the
     * disposed flag is set; after a cancel only the flag is set.
     */
    private void addBrowserDisposeListener(Browser mainBrowser){
    	 
      try {
			mainBrowser.on(BrowserClosed.class, event -> { 
				if(Utils.RECORDER_STATE == 1) //In Progress user performs Cancel
				{
					isBrowserDisposed = true;
					return;
				}
				Utils.scriptLog.debugLog(className,"addBrowserDisposeListener","","","browser disposed called.");
				// Each recorded comment goes to the first step recorded after it, before which the
				// ClickAndScript writer prints it. A comment after the last step has no step to precede.
				for (Object[] comment : Utils.scriptListForComment) {
					// Each comment holds a time at index 0 and text at index 1 and goes to the
					// first click strictly later; a comment at 12.5 s with clicks at 10, 15 and 20
					// s joins the click at 15 s, and one at exactly 15 s joins the click at 20 s.
					for (AbstractElement el : Utils.clicks) {
						if (Utils.getRelativeTimeFromStart(el.getPageTimeStamp()) > (Double) comment[0]) {
							ArrayList<String> list = el.getCommentList() == null ? new ArrayList<>() : el.getCommentList();
							list.add((String) comment[1]);
							el.setCommentList(list);
							break;
						}
					}
				}
		    	// Clearing the formatter list after generation means a second close event finds no
		    	// formatters and writes nothing again.
		    	for(OutputFormatter fmt : NSChromeBrowser.formatters)
		    	{
		    		  fmt.generateScripts(Utils.clicks, Utils.clickUrlMapFinal);	
		    	}
		    	Utils.scriptLog.debugLog(className,"addBrowserDisposeListener","","","browser disposed Exiting.");
		    	NSChromeBrowser.formatters.clear();
		    	// Set only after the scripts are written, so code polling isBrowserDisposed sees
		    	// generation as finished.
		    	isBrowserDisposed = true;
		    	
		    } );
		} catch (Exception e) {
			Utils.scriptLog.stackTraceLog(className,"addBrowserDisposeListener","","","Exception : ",e);
		}
    	  
    }
    
    /**
     * RDT sessions generate their scripts when the engine closes rather than the browser, using
     * the RDT clicks and RDT formatters, then clear those formatters and set the disposed flag.
     */
    private void addRDTBrowserDisposeListener(Browser mainBrowser){
    	 engine.on(EngineClosed.class, event -> { 
						Utils.scriptLog.debugLog(className,"addRDTBrowserDisposeListener","","","browser disposed called.");
				    	for(RDTOutputFormatter fmt : NSChromeBrowser.rdtFormatters)
				    	{
				    		  fmt.generateScripts(Utils.clickRDT, Utils.clickUrlMapFinal);	
				    	}
				    	Utils.scriptLog.debugLog(className,"addRDTBrowserDisposeListener","","","browser disposed Exiting.");
				    	NSChromeBrowser.rdtFormatters.clear();
				    	isBrowserDisposed = true;
				    }
    			);	
    	  
    }

	/**
	 * Only for the plain "WebClickAndScript" protocol: injects editable.css into each page and
	 * replaces the browser context menu with the checkpoint menu, anchored on the view registered
	 * for this browser in browserMap.
	 */
	private void addMouseRightClickOption(Browser mainBrowser) {
		try{
			if(Utils.getProtocol().equals("WebClickAndScript"))
			{
				ReadJsFileFromJar jsFileData = new ReadJsFileFromJar();
				mainBrowser.set(InjectCssCallback.class, params -> {
					return InjectCssCallback.Response.inject(jsFileData.getJsFileData("editable.css"));
			    });
				BrowserView browserView = ChromeBrowserConfigurationSettings.browserMap.get(mainBrowser);
				mainBrowser.set(ShowContextMenuCallback.class, new MyContextMenuHandler(browserView));
						      }
		} catch (Exception e) {
			Utils.scriptLog.stackTraceLog(className,"addMouseRightClickOption","","","Exception : ",e);
		}
		
	}
	
   /**
    * Context-menu callback that shows a Swing popup with a single "AddCheckPoint" item, which runs
    * doOpenModal() in the page's main frame. The browser is told the menu closed either when the
    * item is chosen or when the popup is cancelled.
    */
   private static class MyContextMenuHandler implements ShowContextMenuCallback {
	   private final JComponent component;
  private MyContextMenuHandler(JComponent component) {
      this.component = component;
   }

      /**
       * Wraps a Runnable as the menu item's action listener.
       */
      private static JMenuItem createMenuItem(String name, Runnable action) {
      JMenuItem menuItem = new JMenuItem(name);
      menuItem.addActionListener(new ActionListener() {
           @Override
        public void actionPerformed(ActionEvent e) {
          action.run();
        }
      });
       return menuItem;
     }
     @Override
    public void on(Params params, Action tell) {
       final JPopupMenu popupMenu = new JPopupMenu();
       // Only cancellation needs handling; the other two popup events are left empty.
       popupMenu.addPopupMenuListener(new PopupMenuListener() {
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
           }
          @Override
         public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
           }
           @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
          // called when the menu is cancelled
          notifyContextMenuClosed(tell);
            }
        });
  
	        Browser browser = params.browser();
	        popupMenu.add(createMenuItem("AddCheckPoint", new Runnable() {
	          @Override
	          public void run() {
	        	  // With no main frame present no script runs, but the menu is still reported
	        	  // closed below.
	        	  browser.mainFrame().ifPresent(frame -> {
					   
					   frame.executeJavaScript("doOpenModal()");
	        	  });
	        	  notifyContextMenuClosed(tell);
	          }
	        }));
       
        final Point location = params.location();
        // Shown on the Swing thread at the click point, in coordinates relative to the browser
        // view.
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            popupMenu.show(component, location.x(), location.y());
          }
       });
     }
   }

  /**
   * Tells the browser the context menu is dismissed so it stops waiting on the callback.
   */
  private static void notifyContextMenuClosed(ShowContextMenuCallback.Action tell) {
      tell.close();
  }


    public Engine getEngine() {
		return engine;
	}
	
    public Browser getBrowserInstance() {
		return browser;
	}

	public boolean isBrowserDisposed(){
    	return isBrowserDisposed;
    }

	/**
	 * Creates another browser on the same engine, so it shares the engine's cookie store with the
	 * main browser.
	 */
	public Browser getNewBrowserInstance() {
		return engine.newBrowser();
	}
	
	/**
	 * Closes popup browsers, then popup frames, then the engine; closing the engine also closes
	 * the main browser, which fires the BrowserClosed listener that generates scripts unless the
	 * recording was cancelled.
	 */
	private void closeAllBroswerInstance(){
		
		if(popUpBrowserList.size() > 0){
			for(int i=0; i < popUpBrowserList.size(); i++){
				popUpBrowserList.get(i).close();
			}
		}
		
		if(popUpFrameList.size() > 0){
			for(int i=0; i < popUpFrameList.size(); i++){
				popUpFrameList.get(i).dispose();
			}
		}
		
		if(getEngine() != null){
			getEngine().close();
		}
	}
}
