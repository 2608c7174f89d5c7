/*
 * Starts and stops a browser recording session. main checks its two arguments, loads the user's
 * profile settings, builds config and log objects and calls init. init applies system properties
 * and the look and feel, opens ChromeMainFrame on the profile URL and chooses formatters by
 * protocol. stopRecord later closes popups and dev tools, waits for page loading and engine
 * disposal, disposes the frames and returns the recording status. The formatter lists and userName
 * are static and shared by all instances, and init must run before stopRecord because only init
 * creates chromeMainFrame.
 */
package com.ixrorio.chromium.browser;

import com.cavisson.ixrorio.gui.java.client.common.ScriptBrowserSettings;
import com.cavisson.ixrorio.gui.java.client.common.ScriptConfig;
import com.cavisson.ixrorio.gui.java.client.common.ScriptLog;
import com.ixrorio.browser.Utils;
import com.ixrorio.chromium.tabbedFactory.ChromeToolBar;
import com.ixrorio.script.formatters.OutputFormatter;
import com.ixrorio.script.formatters.RDTOutputFormatter;
import com.ixrorio.script.formatters.c.WebCFormattor;
import com.ixrorio.script.formatters.c.WebCGenerator;
import com.ixrorio.script.formatters.html.ClickAndScript;
import com.ixrorio.script.formatters.html.GenerateRDTFlow;
import com.ixrorio.script.formatters.legacy.LegacyFormatter;
import com.teamdev.jxbrowser.browser.Browser;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.UnsupportedLookAndFeelException;

import pac1.Bean.Config;
import pac1.Bean.Log;
import pac1.Bean.RecorderSettingsUtility;
import pac1.Bean.XPRAUtil;

public class NSChromeBrowser {
	private static final String className = "NSChromeBrowser";
	
	/**
	 * Stays null until setParamertesAndInitializeMainFrame creates the frame.
	 */
	protected ChromeMainFrame chromeMainFrame = null;
	private Browser browser;
	/**
	 * Each call to addFormattersForProtocol appends to these shared lists; nothing clears them.
	 */
	protected static List<OutputFormatter> formatters = new ArrayList<OutputFormatter>();
	protected static List<RDTOutputFormatter> rdtFormatters = new ArrayList<RDTOutputFormatter>();
	private ScriptBrowserSettings scriptBrowserSettings;
	private ScriptConfig scriptConfig;
	private ScriptLog scriptLog;
	private URL urlCodeBase;

	public static String userName;
	static Predicate<String> isNotEmpty;
	static {
		// The license key property is set in the static initializer so it is in place before init
		// creates any browser.
		String key = "YOUR_JXBROWSER_LICENSE_KEY";
		System.setProperty("jxbrowser.license.key", key);
		// Only a non-null, non-empty string passes; main uses this to fall back to the default
		// profile.
		isNotEmpty = (s) -> !Objects.isNull(s) && !s.isEmpty();
	}
	
	/**
	 * Gives instance of  chromium browser
	 * @param urlCodeBase
	 * @param scriptBrowserSettings
	 * @param scriptConfig
	 * @param scriptLog
	 */
	public NSChromeBrowser(URL urlCodeBase, ScriptBrowserSettings scriptBrowserSettings,
			ScriptConfig scriptConfig, ScriptLog scriptLog) {
		Log.debugLog(className, "", "", "", "Constructor called.");
		this.urlCodeBase = urlCodeBase;
		this.scriptBrowserSettings = scriptBrowserSettings;
		this.scriptConfig = scriptConfig;
		this.scriptLog = scriptLog;
		Utils.RECORDER_STATE = 0;
	}

	/**
	 * Sets the properties required to work for chromium dependencies
	 */
	public void initEnvironment() {
		Utils.initializeLists(urlCodeBase, scriptBrowserSettings, scriptConfig, scriptLog);

		// The debug mode entry must have a value. Only the exact value "on" gives ALL logging, so
		// "ON" or "off" both give ERROR.
		if (scriptConfig.getValue("ixrorio.script.debugMode").equals("on")) {
			System.setProperty("jxbrowser.logging.level", "ALL");
		} else {
			System.setProperty("jxbrowser.logging.level", "ERROR");
		}

		// These properties are set in init before the frame and browser are created, so they apply
		// when the engine starts.
		System.setProperty("jxbrowser.logging.file", Utils.createTempDir() + "/jxBrowser.log");
		System.setProperty("jxbrowser.crash.dmp.dir", Utils.createTempDir() + "/crash-dumps");
		System.setProperty("com.apple.eawt.CocoaComponent.CompatibilityMode", "false");
		System.setProperty("apple.laf.useScreenMenuBar", "true");
		System.setProperty("jxbrowser.ie.compatibility-disabled", "true");
		try {
			// Look and feel failures are ignored and the default one stays. Heavyweight popups let
			// Swing menus draw above the native browser component.
			javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
			JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException
				| UnsupportedLookAndFeelException e) {
		}
	}

	/**
	 * Sets the chromium Parameters required and initializes the browser instance
	 */
	private void setParamertesAndInitializeMainFrame() {
		scriptLog.debugLog(className, "setParamertesAndInitializeMainFrame", "", "", "Method called.");
		try {
			scriptLog.setLogFilePath(Utils.createTempDir());
			WebCGenerator.setDebugMode(scriptBrowserSettings.getDebugMode());
			Utils.setStartRecordTime(new Date().getTime());
			String url = scriptBrowserSettings.getUrl();
			// The frame loads the URL before the browser is read from it. On an exception, browser
			// stays null and stopRecord fetches it again from the frame.
			chromeMainFrame = new ChromeMainFrame(url);
			chromeMainFrame.loadUrlToBrowser();
			browser = chromeMainFrame.getBrowserInstance();
			
		} catch (Exception ex) {
			Log.stackTraceLog(className, "constructor", "", "", "Exception in NSChromeBrowser constructor ", ex);
		}
	}

	/**
	 * Attaches formatter for the recorded script depending upon the protocol
	 * @return always true
	 */
	private boolean addFormattersForProtocol() {
		// The exact legacy match comes first because "WebLegacy(HTTP/HTML)" also contains
		// "(HTTP/HTML)" and would otherwise get WebCFormattor. Each call adds one formatter at
		// most, and the RDT flow goes to the separate RDT list.
		if (Utils.getProtocol().equals("WebLegacy(HTTP/HTML)")) {
			addFormatter(new LegacyFormatter());
		} else if (Utils.getProtocol().contains("(HTTP/HTML)")
				|| Utils.getProtocol().equals("WebBrowser")) {
			addFormatter(new WebCFormattor());
		}else if(Utils.getProtocol().contains("WebClickAndScript")){
			addFormatter(new ClickAndScript());
		}else if(Utils.getProtocol().equals("RealDeviceTesting(RDT)")){
			addRDTFormatter(new GenerateRDTFlow());
		}else{
			Log.debugLog(className, "addFormattersForProtocol", "", "", "No formatter found for protocol "+Utils.getProtocol());
		}
		return true;
	}

	/**
	 * Adds new RDT Flow formatter
	 * @param rdtFormatter
	 */
	private void addRDTFormatter(RDTOutputFormatter rdtFormatter) {
		rdtFormatters.add(rdtFormatter);
	}

	/**
	 * Adds new output formatter
	 * @param f
	 */
	private void addFormatter(OutputFormatter f) {
		formatters.add(f);
	}
	
	/**
	 * Order matters: the environment is set up first, then the frame and browser, then the
	 * formatters.
	 */
	public void init() {
		scriptLog.debugLog(className, "init", "","", "Method called.");
		initEnvironment();
		setParamertesAndInitializeMainFrame();
		addFormattersForProtocol();

	}

	/**
	 * Adds Recording Comments
	 * 
	 * @param cmntStr
	 *            :: Comment string that needs to be added as comment
	 * @param compNo:
	 *            :: Comment number
	 * 
	 */
	public static void createComments(String cmntStr, long compNo) {
		Utils.scriptLog.debugLog(className, "createComments", "","","Method called. comments = "+cmntStr);
		try {
			// A NullPointerException here is logged and the comment is dropped.
			Utils.setRecordingComments(compNo, cmntStr);
		} catch (NullPointerException ne) {
			Log.stackTraceLog(className, "constructor", "", "", "Exception in creating comments ", ne);
		}
	}

	
	public String stopRecord() {
		Utils.scriptLog.debugLog(className, "stopRecord", "","","Method called.");
		try {
			// Popup browsers are closed before the main browser is waited on.
			if(ChromeMainFrame.popUpBrowserList.size()>0)
			{
				for (int i = 0; i < ChromeMainFrame.popUpBrowserList.size(); i++) {
					ChromeMainFrame.popUpBrowserList.get(i).close();
				}
			}
			// The stop time is taken before the waits below, so their duration is not part of it.
			Utils.setStopRecordTime(new Date().getTime());

			try {
				if(Utils.getScriptBrowserSettings().isEnableDevTool()) {
				if (ChromeToolBar.devToolsBrowser != null && ChromeToolBar.devToolsBrowser.isClosed() == false) {
					ChromeToolBar.devToolsBrowser.close();
				}
				}
				// Covers the case where setup failed before browser was assigned but the frame
				// exists.
				if (browser == null && chromeMainFrame.getBrowserInstance() != null) {
					browser = chromeMainFrame.getBrowserInstance();

				}
			} catch (Exception e) {
				Utils.scriptLog.stackTraceLog(className, "stopRecord", "","","Exception in method",e);
			}

			// The load wait and the engine shutdown run only while the main browser is still open.
			if (browser.isClosed() == false) {
				int count = 0;
				// Polls every 25 ms. After 20,000 ms (800 polls) the user is asked: Yes stops
				// waiting, any other answer resets the count for another 20 s. The count steps by
				// 25, so it reaches 20000 exactly.
				while (browser.navigation().isLoading()) {
					TimeUnit.MILLISECONDS.sleep(25);
					count = count + 25;
					if (count == 20 * 1000) {
						Utils.scriptLog.debugLog(className,"stopRecord","","","20 second is completed and page is not loaded properly");
						int showmsg = JOptionPane.showConfirmDialog(Utils.getDialogFrame(), "Script recording could not stop because page loading is in progress. \nDo you want to stop recording forcefully.", "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (showmsg == JOptionPane.YES_OPTION) {
							break;
						} else {
							count = 0;
							Utils.scriptLog.debugLog(className,"stopRecord","","","Waiting for no option to stop record force fully.");
							continue;
						}
					}
				}

				try {
					// After the engine is closed, this polls once a second until the frame reports
					// disposal and logs every fifth poll, for example on poll 5 or 10.
					chromeMainFrame.getEngine().close();
					int tempCount = 0;
					while (true) {
						tempCount++;
						if (tempCount % 5 == 0) {
							Utils.scriptLog.debugLog(className,"stopRecord","",""," Thread is waiting for dispose listener finish event. "+tempCount);
						}
						if (chromeMainFrame.isBrowserDisposed()) {
							break;
						}
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					Utils.scriptLog.stackTraceLog(className, "stopRecord", "","","Exception: ",e);
				}
			}
			
			try {
			chromeMainFrame.dispose();
			chromeMainFrame.dispose();
			// The dev tools frame exists only when dev tools are enabled, so it is disposed only
			// then.
			if(Utils.getScriptBrowserSettings().isEnableDevTool())
			{
				ChromeToolBar.debuggingFrame.dispose();
			}
			}catch(Exception e)
			{
				Utils.scriptLog.stackTraceLog(className, "stopRecord", "","","Exception: ",e);
			}
			// Popup frames are disposed after the main frame.
			if(ChromeMainFrame.popUpFrameList.size()>0)
			{
				for (int i = 0; i < ChromeMainFrame.popUpFrameList.size(); i++) {
					ChromeMainFrame.popUpFrameList.get(i).dispose();
				}
			}
		} catch (Exception ne) {
			Utils.scriptLog.stackTraceLog(className, "stopRecord", "","","Exception in method",ne);
			// Any exception that reaches here returns this message and skips the success dialog
			// and the Utils.getNsChromeBrowser() check.
			return "Error: Script can not be stopped successfully. Please refer to logs for more details.";
		}
		//To show success message when recording completes. 
		if (Utils.getNsChromeBrowser() != null) {

			// The dialog and stopXpraInstance run only when Utils holds an instance, which main
			// sets.
			JOptionPane.showMessageDialog(Utils.getDialogFrame(), "Script Recorded successfully. Click OK to exit recorder.", Utils.getDialogFrame().getTitle(), JOptionPane.INFORMATION_MESSAGE);
		
		XPRAUtil.stopXpraInstance(NSChromeBrowser.userName);
		}
		
		// Returns the shared status text, or an empty string when none is set.
		return (Utils.recStatus!=null ? Utils.recStatus.toString() : "");

	}

	public ChromeMainFrame getChromeMainFrame() {
		return chromeMainFrame;
	}

	public void setChromeMainFrame(ChromeMainFrame chromeMainFrame) {
		this.chromeMainFrame = chromeMainFrame;
	}

	/**
	 * Main method to launch recorder
	 * 
	 * @param args record profile and username
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		try {
			// Two arguments are required, the record profile and then the user name; with fewer,
			// an error dialog is shown and nothing starts.
			if (args.length == 0) {
				JOptionPane.showMessageDialog(Utils.getDialogFrame(), "Missing arguments record profile and username", Utils.getDialogFrame().getTitle(), JOptionPane.ERROR_MESSAGE);				
				return;
			} else if (args.length == 1) {
				JOptionPane.showMessageDialog(Utils.getDialogFrame(), "Missing arguments username", Utils.getDialogFrame().getTitle(), JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Uncaught exceptions are logged with their stack trace, while Errors are logged by
			// message only.
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
				if (e instanceof Exception) {
					Utils.scriptLog.stackTraceLog(className, "main", "", "", "Unhandled Exception :", e);
				} else {
					Utils.scriptLog.stackTraceLog(className, "main", "", "", "Unhandled Error  :" + e.getMessage(), null);
				}
			});

			final String UserName = args[1];
			// With args "rec1" and "user1" this reads <workPath>/.tmp/xpra/user1/rec1.prof. An
			// empty first argument reads default.prof. A missing or invalid profile throws, and
			// the catch below reports it.
			ScriptBrowserSettings scriptBrowserSettings = RecorderSettingsUtility.getBrowserSettingsByProfile(Config.getWorkPath()+"/.tmp/xpra/"+UserName+"/"+(isNotEmpty.test(args[0]) ? args[0] : "default")+".prof",ScriptBrowserSettings.class).orElseThrow(()->new Exception("Invalid profile settings ..."));

			// The stored value is multiplied by 1024, so 4 becomes 4096.
			scriptBrowserSettings.setBodyInCavinclude(scriptBrowserSettings.getBodyInCavinclude()*1024);
			scriptBrowserSettings.setUserName(UserName);

			// Builds the version string from etc/version
			Path p = Paths.get(Config.getWorkPath(), "etc", "version");
			String buildVersion = "VERSION (build# BUILD)";
			// Each line is split on spaces and its first token is replaced in the template by its
			// second. Lines "VERSION A" and "BUILD B" give "A (build# B)". A line with fewer than
			// two tokens throws, and the catch below reports it.
			for (String s : Files.readAllLines(p)) {
				String[] t = s.split(" ");
				buildVersion = buildVersion.replace(t[0], t[1]);
			}
			scriptBrowserSettings.setBuildVersion(buildVersion);

			String workpath = Config.getWorkPath();
			// The controller name is the last path segment, so "/home/user/work" gives "work". A
			// path with no slash is used whole.
			scriptBrowserSettings.setControllerName(workpath.substring(workpath.lastIndexOf("/") + 1, workpath.length()));
			URL urlCodeBase = new URL("http://localhost:8080/ixrorio/recorder/");

			ScriptConfig scriptConfig = new ScriptConfig();
			scriptConfig.addConfigParam("debugFlag", Config.getValue("debugFlag"));
			scriptConfig.addConfigParam("debuglevel", Config.getValue("debuglevel"));
			scriptConfig.addConfigParam("ixrorio.script.debugMode", Config.getValue("ixrorio.script.debugMode"));

			ScriptLog scriptLog = new ScriptLog("ScriptRecorder_debug.log", "ScriptRecorder_error.log", scriptConfig);
			NSChromeBrowser nsChromeBrowser = new NSChromeBrowser(urlCodeBase, scriptBrowserSettings, scriptConfig, scriptLog);

			// The static user name is set before init so stopRecord can later pass it to
			// stopXpraInstance.
			NSChromeBrowser.userName = UserName;
			Utils.setNsChromeBrowser(nsChromeBrowser);
			Utils.setScriptBrowserSettings(scriptBrowserSettings);
			// The log path is set before init, whose first step logs through this ScriptLog.
			scriptLog.setLogFilePath(Utils.createTempDir());
			nsChromeBrowser.init();
			
		} catch (Exception | Error e) {
			Log.stackTraceLog(className, "main", "", "", "Exception occured", e);
			JOptionPane.showMessageDialog(Utils.getDialogFrame(), "Exception occcured "
			+ "Please try again or check logs at :"+Log.getLogFilePath()+"\nError:"+e.getClass().getName()+" "+e.getMessage(), Utils.getDialogFrame().getTitle(), JOptionPane.ERROR_MESSAGE);			
		}
	}
}
