/*
 * Runs a script-recording session in a JxBrowser window inside a Swing frame. The constructor
 * fills the shared Utils state from the settings, moves the log into a new temporary directory and
 * builds a MainFrame at the normalized start URL. init registers output formatters by protocol
 * name and then calls execute, which shows the window and logs which DOM 2.0 features the page
 * supports. stopRecord saves the final URL, closes the browser and frame, and returns the
 * recording status text.
 */
package com.ixrorio.browser;

import com.cavisson.ixrorio.gui.java.client.common.ScriptBrowserSettings;
import com.cavisson.ixrorio.gui.java.client.common.ScriptConfig;
import com.cavisson.ixrorio.gui.java.client.common.ScriptLog;
import com.ixrorio.script.formatters.OutputFormatter;
import com.ixrorio.script.formatters.c.WebCFormattor;
import com.ixrorio.script.formatters.c.WebCGenerator;
import com.ixrorio.script.formatters.html.ClickAndScript;
import com.ixrorio.script.formatters.legacy.LegacyFormatter;
import com.ixrorio.widgets.BrowsersTabbedPane;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.webkit.cocoa.PlatformContext;

import java.awt.Toolkit;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

public class NSBrowser {
  BrowsersTabbedPane pane = null;
  public MainFrame frame = null;
  Browser browser;
  /**
   * This list is static and shared by all instances, so each init call appends another formatter.
   */
  static List<OutputFormatter> formatters = new ArrayList<OutputFormatter>();
  private String className = "NSBrowser";
  
  private static final long serialVersionUID = 1L;

  /**
   * Configures Swing popups and the look-and-feel.
   */
  public static void configureGUI() throws Exception {
    // Menus and tool tips use their own native windows instead of being painted inside the frame,
    // so a native browser component cannot hide them.
    JPopupMenu.setDefaultLightWeightPopupEnabled(false);
    ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);

    // system look-and-feel, cross-platform one on Linux
    if (!PlatformContext.isLinux()) {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    else {
      UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
    }
  }

  public NSBrowser(URL url, ScriptBrowserSettings scriptBrowserSettings, ScriptConfig scriptConfig, ScriptLog scriptLog) {
    scriptLog.debugLog(className, "NSBrowser", "", "", "Constructor Called.");
    // Utils is set up first, because the lines after it read Utils state.
    Utils.initializeLists(url, scriptBrowserSettings, scriptConfig, scriptLog);
    scriptLog.setLogFilePath(Utils.createTempDir());
    WebCGenerator.setDebugMode(scriptBrowserSettings.getDebugMode());
    Utils.setStartRecordTime((new Date()).getTime());
    pane = new BrowsersTabbedPane();
    String inputUrl = scriptBrowserSettings.getUrl();
    if (!inputUrl.startsWith("http") && !inputUrl.startsWith("https")) {
      inputUrl = "http://" + inputUrl;
    }
    frame = new MainFrame(inputUrl);
    browser = frame.getBrowsersTabbedPane().getActiveBrowser();
  }

  /**
   * A NullPointerException raised while storing the comment is dropped, so the caller gets no
   * signal of it.
   */
  public static void createComments(String comments, long timeStamp) {
    try {
      Utils.setRecordingComments(timeStamp, comments);
    }
    catch (java.lang.NullPointerException e) {

    }
  }

  public void execute() {
    Utils.scriptLog.debugLog(className, "execute", "", "", "Method Called.");
    // Initialize button
    new RecordButton(browser);
    frame.setDefaultCloseOperation(MainFrame.EXIT_ON_CLOSE);
    frame.setSize(800, 750);
    frame.setLocationRelativeTo(null);
    URL iconUrl = null;
    try {
      // If building the URL fails, iconUrl stays null and the error is ignored.
      iconUrl = new URL(Utils.urlCodeBase + "../images/logo_TitleIcon.png");
    }
    catch (Exception e) {
    }
    frame.setIconImage(Toolkit.getDefaultToolkit().getImage(iconUrl));
    frame.setVisible(true);
    // After the frame is shown, closing it only disposes the frame and does not exit the program.
    frame.setDefaultCloseOperation(MainFrame.DISPOSE_ON_CLOSE);
    browser.waitReady();

    String[] featureList = new String[] { "Core", "XML", "HTML", "Views", "StyleSheets", "CSS", "CSS2", "Events",
        "UIEvents", "MouseEvents", "MutationEvents", "HTMLEvents", "Traversal", "Range" };
    // Each supported or missing DOM 2.0 feature is only logged; nothing is stored.
    for (int i = 0; i < featureList.length; i++) {
      if (browser.getDocument().getImplementation().hasFeature(featureList[i], "2.0")) {
        Utils.scriptLog.debugLog(className,"execute", "", "", "DOM " + featureList[i] + " supported ");
      }
      else {
        Utils.scriptLog.debugLog(className,"execute", "", "", "DOM " + featureList[i] + " not supported ");
      }
    }

  }

  public void addFormatter(OutputFormatter formatter) {
    formatters.add(formatter);
  }

  /**
   * The last click's href is set from the frame's URL before the browser and frame are disposed.
   * On failure a fixed error message is returned; otherwise the status is recStatus as text, or ""
   * when it is null.
   */
  public String stopRecord() {
    Utils.scriptLog.debugLog(className, "stopRecord", "", "", "Method called.");
    try{
    Utils.updateHrefOfLastClick(frame.getBrowserURL());
    Utils.setStopRecordTime((new Date()).getTime());
    browser.waitReady();
    browser.dispose();
    frame.dispose();
    Utils.scriptLog.debugLog(className, "addNavigationListeners", "", "", "browser disposed Exiting.");
    }catch(Exception e){
      Utils.scriptLog.stackTraceLog(className,"stopRecord", "", "", "Exception in method",e);
      return "Error: Script can not be stopped successfully. Please refer to logs for more details.";
    }

    String status = "";
    if (Utils.recStatus != null) {
      status = Utils.recStatus.toString();
    }
    return status;
  }

  /**
   * Protocol names must match exactly; an unknown protocol adds no formatter, but execute still
   * runs, and the method always returns false.
   */
  public boolean init() {
    Utils.scriptLog.debugLog(className, "init", "", "", "Method called.");
    if ((Utils.getProtocol()).equals("WebLegacy(HTTP/HTML)")) {
      addFormatter(new LegacyFormatter());
    }
    if ((Utils.getProtocol()).equals("WebC(HTTP/HTML)") || (Utils.getProtocol()).equals("WebBrowser")
        || (Utils.getProtocol()).equals("WebJava(HTTP/HTML)")) {
      addFormatter(new WebCFormattor());
    }
    if ((Utils.getProtocol()).equals("WebClickAndScript")) {
      addFormatter(new ClickAndScript());
    }

    execute();
    return false;
  }



  /**
   * Starts a standalone recording with fixed sample settings and a local code base.
   */
  public static void main(String[] args) throws Exception {
    try {
      configureGUI();
      URL codeBase = new URL("http://localhost:8081/ixrorio/recorder/");
      ScriptConfig scriptConfig = new ScriptConfig();
      scriptConfig.addConfigParam("logFilePath", "logs");
      ScriptLog scriptLog = new ScriptLog("ScriptRecorder_debug.log", "ScriptRecorder_error.log", scriptConfig);
      ScriptBrowserSettings settings = new ScriptBrowserSettings();
      settings.setUrl("http://www.site.example");
      settings.setFlowName("flow.c");
      settings.setProtocol("WebC(HTTP/HTML)");

      List<String> filterUrls = new ArrayList<String>();
      filterUrls.add("*/favicon.icon");
      settings.setFilteredUrls(filterUrls);
      settings.setScriptPath("default/default/a_" + System.currentTimeMillis());

      NSBrowser recorder = new NSBrowser(codeBase, settings, scriptConfig, scriptLog);
      recorder.init();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
