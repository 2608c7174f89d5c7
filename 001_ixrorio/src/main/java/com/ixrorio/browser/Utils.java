/*
 * Static recorder state and helpers: it collects recorded steps, files each URLTracker under the
 * page that was current when the tracker was created, then turns those per-page lists into header
 * dumps, url_info.list lines, page splits and think times. initializeLists must run first, since
 * it creates the shared collections and sets scriptLog and scriptBrowserSettings, which many
 * methods use without null checks. pageName fixes the page order that modifyMapForSplit,
 * modifyMapForThinkTime and the generate methods follow. Element location (xpaths, ordinals,
 * iframe chains, CSS paths) is offered for both the W3C and the Chromium DOM, with scripts
 * injected into frames to report scrolling and DOM inserts.
 */
package com.ixrorio.browser;

import com.cavisson.ixrorio.gui.java.client.common.ScriptBrowserSettings;
import com.cavisson.ixrorio.gui.java.client.common.ScriptConfig;
import com.cavisson.ixrorio.gui.java.client.common.ScriptLog;
import com.ixrorio.chromium.browser.ChromeMainFrame;
import com.ixrorio.chromium.browser.ChromeScrollEventListener;
import com.ixrorio.chromium.browser.DomInsertJSCallback;
import com.ixrorio.chromium.browser.NSChromeBrowser;
import com.ixrorio.chromium.util.ChromeUtils;
import com.ixrorio.resources.ReadJsFileFromJar;
import com.ixrorio.script.RDTelements.RDTAbstractElement;
import com.ixrorio.script.RDTelements.RDTBrowser;
import com.ixrorio.script.elements.AbstractElement;
import com.ixrorio.script.elements.IxrorioBrowser;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.dom.NodeType;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.view.swing.graphics.BitmapImage;
import com.teamdev.xpcom.cache.CacheService;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.Timer;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pac1.Bean.ScriptFlowData;
import pac1.Bean.ScriptFlowUtils;
import pac1.Bean.ScriptHash;
import pac1.Bean.ScriptPagesHtml;
import pac1.Bean.ScriptParseMainFile;
import pac1.Bean.ScriptUrlBean;
import pac1.Bean.ScriptUrlInfo;
import pac1.Bean.ScriptUtilsBean;
import pac1.Bean.rptUtilsBean;

import pacRecorderUtils.PauseResumeUtils;

import pacRunlogic.RunLogic;

import pacServletClient.ServletReport;

/**
 * Every field and method of the class itself is static, so a process holds one recording at a
 * time, and a second initializeLists call replaces most of the first recording's lists. Only
 * setCurrentPage, addClickRDT and the older-Browser addClick are synchronized; other writers to
 * the shared lists are not.
 */
@SuppressWarnings("rawtypes")
public class Utils {

	private static StringBuffer info;
	/**
	 * Jar file names of the platform-specific browser engine libraries, one per operating system
	 * and word size as the field names give them.
	 */
	public static String JXBROWSER_WIN_32_LIB = "jxbrowser-win32-6.24.jar";
	public static String JXBROWSER_WIN_64_LIB = "jxbrowser-win64-6.24.jar";
	public static String JXBROWSER_LINUX_64_LIB = "jxbrowser-linux64-6.24.jar";
	public static String JXBROWSER_LINUX_32_LIB = "jxbrowser-linux64-6.24.jar";
	public static String JXBROWSER_MAC_LIB = "jxbrowser-mac-6.24.jar";
  /**
   * Summary of the automatic page splits, one "Page <name> is splitted for ..." line per split;
   * modifyMapForSplit starts it afresh, and both it and isSplit append to it.
   */
  public static StringBuffer recStatus;
  /**
   * URL string to the newest URLTracker for that URL. getURLTracker looks here to tell a new
   * request from repeated headers of a known one, and createUrlTracker replaces the entry when the
   * same URL comes back with different headers, so only the latest tracker per URL is kept here
   * while clickUrlMap keeps each one createUrlTracker made.
   */
  public static Map<String, URLTracker> urlSeen = null;
  /**
   * Second lookup that getURLTracker uses only for responses to URLs missing from urlSeen when the
   * engine type is not "Mozilla"; initializeLists empties it.
   */
  public static Map<String, URLTracker> urlSeenAfter = null;
  public static String transactionName = null;
  public static int webSocketPageId = 0;
  /**
   * Replaced with an empty map by initializeLists.
   */
  public static Map<String, Integer> webSocketUrlIdMap = null;
  /**
   * Custom transactions from setCustomTransactionName, with start and end in seconds from the
   * recording start. initializeLists creates it only when the settings do not add transactions, so
   * otherwise it keeps its earlier value, null on the first run.
   */
  public static ArrayList<CustomTransaction> customTrxList = null;
  /**
   * Null until initializeLists creates it, which happens only when transactions are not added;
   * addClick and addClickRDT check for null before storing a step's time.
   */
  public static HashMap<String, Double> clickListVsTimeList = null; // First String is click list name and Double is the time of the clicks
  public static Map<Object, Object> listenerList = null;
  /**
   * Recorded script steps in recording order. The add methods skip an element already present by
   * equals, and updateHrefOfLastClick, addHeadersToLastElement and addDbClick act on the last
   * entry as the latest step, so steps must be appended as they happen.
   */
  public static List<AbstractElement> clicks = null;
  /**
   * RDT steps; the last entry supplies the url for isPageChange and the name that
   * getTransactionName increments.
   */
  public static List<RDTAbstractElement> clickRDT = null;
  /**
   * Page names in recording order. The generate methods and modifyMapForSplit read entry i as the
   * key of the i-th page for i below the page map's size, so this list must hold at least that
   * many names, in order; modifyMapForSplit replaces it with the order after splitting.
   */
  public static List<String> pageName;
  /**
   * Emptied each time addClick or addClickRDT accepts a new step.
   */
  public static List<String> browserTitleToAddListeners;
  /**
   * Recording comments as {seconds since recording start (Double), text}, appended by
   * setRecordingComments.
   */
  public static List<Object[]> scriptListForComment = null;
  /**
   * Event comments as {time, event name, event index, comment}, appended by setEventComments with
   * the time left unconverted.
   */
  public static List<Object[]> scriptEventComment = null;
  /**
   * Page name to the URLTrackers recorded while that page was current. createUrlTracker and
   * createUrlTrackerForWebSocket append under currentPage, and insertNewPage starts a page with a
   * single tracker; the maps the generate methods read are keyed by page name as well.
   */
  public static Map<String, List> clickUrlMap = null;
  /**
   * addLastPageLeftUrlsToInlineUrlsOfLastPage appends the trackers of currentPage to the last
   * page's list here.
   */
  public static Map<String, List> clickUrlMapFinal = null;
  public static HashMap<String, String> mapForDump = new HashMap<>();
  /**
   * Names new pages after URLs when modifyMapForSplit splits a page, and carries the root path
   * between setRootPath and getRootPath while url_info.list is built.
   */
  public static ScriptHash scriptHashMap = null;
  /**
   * Gives step names through addStepName. When recording into an existing script, initializeLists
   * preloads its map with that script's page names.
   */
  static ScriptHash scriptHashMapForClick = null;
  /**
   * Header lines collected through addHeader; initializeLists starts it empty.
   */
  static List<String> httpheaders = null;
  public static String outputDir = "";
  /**
   * Script path from the settings. getPageListMap and createRunlogicFiles split it on "/" and read
   * fixed positions, so createRunlogicFiles needs at least eight segments, index 7 being the one
   * it passes as the script name.
   */
  public static String scriptName = "";
  /**
   * Base URL for the servlet call in getPageListMap.
   */
  public static URL urlCodeBase = null;
  /**
   * <home>/Desktop/recorder, computed once when the class loads.
   */
  static String recordingFolder = System.getProperty("user.home") + File.separator
                           + "Desktop" + File.separator + "recorder";

  /**
   * Root of the scripts; getDumpPath and the older getScreenShot build their paths as
   * scriptFolder/scriptName/dump/<flow>.
   */
  public static String scriptFolder = recordingFolder + File.separator + "scripts";
  /**
   * Marker page name. When currentPage is null or equals it ignoring case, the next accepted
   * step's name becomes currentPage.
   */
  public static String Unknown = "Unknown";
  /**
   * Page under which createUrlTracker files new trackers; it starts as "index" and follows
   * setCurrentPage.
   */
  private static String currentPage = "index";
  /**
   * Working object of generateUrlInfoListDetail, replaced for each URL it records.
   */
  private static ScriptUrlInfo scriptUrlInfo = null;
  /**
   * Lines of url_info.list; each generateUrlInfoListDetail call starts it empty, and its size
   * gives the next line number.
   */
  private static Vector<String> vecForUrlInfo = null;
  /**
   * Written after each page's trackers in the header dump files.
   */
  public static String END_OF_LINE = "\n";

  public static ScriptConfig scriptConfig;
  /**
   * Set by initializeLists; methods here log through it without null checks, so they throw
   * NullPointerException if called before that.
   */
  public static ScriptLog scriptLog;
  private static ScriptBrowserSettings scriptBrowserSettings = null;
  private static String className = "Utils";
  /**
   * Epoch milliseconds. getRelativeTimeFromStart subtracts startRecordTime, and
   * modifyMapForThinkTime measures the last page's think time against stopRecordTime.
   */
  private static long stopRecordTime = 0;
  private static long startRecordTime = 0;
  public static int USER_CLICK = 2;
  /**
   * Reset to 0 by initializeLists, as is lastConsumedEventIndex.
   */
  public static int urlId = 0;
  public static int lastConsumedEventIndex = 0;
  public static AbstractElement lastBrowseElement = null;
  /** 1 means the recording was cancelled, so closing the browser writes no script. */
  public static int RECORDER_STATE = 0;
  /** Null when the recorder was not started through NSChromeBrowser.main. */
  public static NSChromeBrowser nsChromeBrowser = null;
  /**
   * Created on first use by getDialogFrame.
   */
  private static JFrame dialogFrame = null;
  /** The field value read in the page before a paste. */
  public static String initialValBeforePaste = null;
  public static Timer clickTimer;
  /** The click gate. It starts open so that the first click is recorded. */
  public static boolean allowClickEvt = true;
  /** Header lines ("HEADER=name:value) that addHeadersToLastElement hands to the last step. */
  public static Set<String> rbuHeaderSet = new LinkedHashSet<String>();
  /** The last HTTP authentication, as "AuthCredential=user:password". */
  public static String authCredential = null;
  /** Defines the page's global CavSelector; loaded by initializeLists. */
  public static String cavrecordSelectorJS = "";

  /**
   * Walks root and each sibling after it, printing each node and then recursing into its first
   * child one level deeper, so the call covers root's subtree and the subtrees of its following
   * siblings; printNode indents four spaces per level.
   */
  public static void printDom(Node root, int depth) {
    info = new StringBuffer();

	for (Node node = root; node != null; node = node.getNextSibling()) {
      printNode(node, depth);
      printDom(node.getFirstChild(), depth+1);
    }

  }

  /**
   * Elements are written as "<indent>name, id = <id>" and other nodes as "<indent>name: value",
   * with no separator between entries.
   */
  public static void printNode(Node node, int depth) {
    String offset = getOffset(depth);
    if (node instanceof Element) {
      Element element = (Element) node;
      info.append(offset + node.getNodeName() + ", id = " + element.getAttribute("id"));
    } else {
      info.append(offset + node.getNodeName() + ": "  + node.getNodeValue());
    }
  }

  /**
   * Four spaces per level: depth 2 gives eight spaces, and depth 0 or below gives "".
   */
  public static String getOffset(int depth) {
    StringBuffer offset = new StringBuffer();
    for (int i = 0; i < depth; ++i)
      offset.append("    ");
    return offset.toString();
  }

  /**
   * One "(name=value)" per attribute whose value is not null, in the order of the attribute map:
   * id="q" type="text" gives "(id=q)(type=text)".
   */
  public static String dumpAllAttributes(Element elemnt) {
    StringBuffer str = new StringBuffer();

    NamedNodeMap map = elemnt.getAttributes();
    for (int i = 0; i < map.getLength(); i++) {
      Node item = map.item(i);
      String value = item.getNodeValue();
      if (null != value) {
        str.append("(");
        str.append(item.getNodeName() + "=" + value);
         str.append(")");
      }
    }

    return str.toString();
  }

  /**
   * Same format as the W3C overload, in the key order of the element's attribute map.
   */
  public static String dumpAllAttributes(com.teamdev.jxbrowser.dom.Element elemnt) {
    StringBuffer str = new StringBuffer();


    Map map = elemnt.attributes();
    Set<String> keys = map.keySet();

    for (String key : keys) {
    	String value = (String)map.get(key);
      if (null != value) {
        str.append("(");
        str.append(key + "=" + value);
         str.append(")");
      }
    }

    return str.toString();
  }


  /**
   * Same filtering as the two-argument form, into a new HashMap.
   */
  public static Map<String, String> getAllAttributes(Element elemnt) {
    return getAllAttributes(new HashMap<String, String>(), elemnt);
  }

  /**
   * Copies attributes with non-empty values into map and returns that same map; a key already
   * present is overwritten. Keys keep their case, and compareAttributes reads lowercase keys such
   * as "id" and "name".
   */
  public static Map<String, String> getAllAttributes(Map<String, String> map, Element elemnt) {


    NamedNodeMap nodeMap = elemnt.getAttributes();
    for (int i = 0; i < nodeMap.getLength(); i++) {
      Node item = nodeMap.item(i);
      String key = item.getNodeName();
      String value = item.getNodeValue();
      if (null != value && !value.equals("")) {
        // decodeHref returns its argument as is, so hrefs are kept verbatim.
        if (key.equals("href"))
          value = decodeHref(value);
        if (key.equalsIgnoreCase("style"))  // style attribute is not recorded
        continue;
        if (key.equalsIgnoreCase("size"))  // size attribute is not recorded
        continue;
        if (key.equalsIgnoreCase("maxlength"))  // maxlength attribute is not recorded
        continue;
        if (key.equalsIgnoreCase("border"))  // border attribute is not recorded
        continue;
        map.put(key, value);
      }
    }

    return map;
  }


  public static Map<String, String> getAllAttributes(com.teamdev.jxbrowser.dom.Element elemnt) {
    return getAllAttributes(new HashMap<String, String>(), elemnt);
  }

  /**
   * Same rules as the W3C overload, reading the Chromium element's attribute map.
   */
  public static Map<String, String> getAllAttributes(Map<String, String> map, com.teamdev.jxbrowser.dom.Element elemnt) {

    Map nodeMap = elemnt.attributes();
    Set<String> keys = nodeMap.keySet();

    for (String key : keys) {
         String value = (String)nodeMap.get(key);
      if (null != value && !value.equals("")) {
        if (key.equals("href"))
          value = decodeHref(value);
         if (key.equalsIgnoreCase("style"))  // style attribute is not recorded
            continue;
         if (key.equalsIgnoreCase("size"))  // size attribute is not recorded
            continue;
         if (key.equalsIgnoreCase("maxlength"))  // maxlength attribute is not recorded
            continue;
         if (key.equalsIgnoreCase("border"))  // border attribute is not recorded
            continue;
        map.put(key, value);
      }
    }

    return map;
  }

  /**
   * Strips one pair of quotes only when both ends are quotes and there are at least two
   * characters: "\"ab\"" gives ab, "\"\"" gives the empty string, and a lone quote stays as it is.
   */
  public static String trimDoubleQuotes(String s) {
    int n = s.length();
    if (n >= 2 && s.charAt(0) == '"' && s.charAt(n - 1) == '"')
      return s.substring(1, n - 1);
    return s;
  }


  /**
   * Records the page itself as a "Browser" step with the given action. Before adding it,
   * updateHrefOfLastClick gives the previous step this url when that step has no href yet, linking
   * a click to the page that followed it.
   */
  public static void addBrowserElement( Browser browser, String action ) {
    IxrorioBrowser jIxrorioClick = new IxrorioBrowser();

    String title = browser.getTitle();
    // An empty title falls back to the action text, and about:blank to MainFrame.baseUrl.
    if (title.equals("")) title = action;
    String url = browser.getCurrentLocation();
    if (url.equals("about:blank")) {
      url = MainFrame.baseUrl;
    }
    try {
      // The URL object is only a format check; a malformed url is printed and the step is still
      // recorded.
      new URL(url);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }

    browser.getStatusMessage();

    jIxrorioClick.setEventType("Browser");
    // Named through scriptHashMapForClick, so a url gets its page name from the shared name table.
    jIxrorioClick.setStepName( addStepName( url ) );
    jIxrorioClick.setAction( action );
    jIxrorioClick.setTitle( title );
    jIxrorioClick.setUrl( url );
    jIxrorioClick.setPageTimeStamp(System.currentTimeMillis());
    updateHrefOfLastClick(url);
    addClick(browser, jIxrorioClick );
  }
  
  /**
   * Chromium counterpart of addBrowserElement, with the same back-fill of the previous step's
   * href.
   */
  public static void addBrowserElement( com.teamdev.jxbrowser.browser.Browser browser, String action ) {
	    IxrorioBrowser jIxrorioClick = new IxrorioBrowser();

	    String title = browser.title();
	    if (title.equals("")) title = action;
	    String url = browser.url();
	    if(Utils.clicks.size() == 0)
	    url = ChromeMainFrame.baseUrl; // the first step always uses the base url
	    // A blank or all-whitespace url also becomes the base url; the trim is used only for this
	    // test, never stored.
	    if(url.equals("about:blank") || (url.trim().equals("")))
	    	url = ChromeMainFrame.baseUrl;
	       
	   
	    try {
	      new URL(url);
	    } catch (MalformedURLException e) {
	      e.printStackTrace();
	    }

	    jIxrorioClick.setEventType("Browser");
	    jIxrorioClick.setStepName( addStepName( url ) );
	    jIxrorioClick.setAction( action );
	    jIxrorioClick.setTitle( title );
	    jIxrorioClick.setUrl( url );
	    jIxrorioClick.setPageTimeStamp(System.currentTimeMillis());
	    updateHrefOfLastClick(url);
	    addClick(browser, jIxrorioClick ); 
	  }


  /**
   * Builds <scriptFolder>/<scriptName>/dump/<flow>/Snapshots/webpage_<epoch ms>.png, starts a
   * ScreenShot thread for it and returns the file name at once, so the name can be stored before
   * the PNG is written. It returns null only when building the path or starting the thread throws.
   */
  public static String getScreenShot( final Browser browser, String url )
  {

    Date    date = new Date();

    try {
      File file = new File( scriptFolder + File.separator + scriptName + File.separator + "dump" + File.separator + getFlowName() + File.separator + "Snapshots" );
      file.mkdirs();
      File imageFile = new File( file + "/webpage_" + date.getTime() + ".png" );
      ScreenShot screen = new ScreenShot( browser, imageFile.getAbsolutePath(), url );
      Thread thread = new Thread( screen );
      thread.start();
      return imageFile.getName();
    } catch ( Exception e ) {
      scriptLog.stackTraceLog(className, "getScreenShot", "", "", "Exception in getting snapshot for url = " + url, e);
    }

    return null;
  }
  
  /**
   * ChromeUtils.getChomeScreenShot takes the snapshot in lightweight mode and gives "NA" in
   * heavyweight mode.
   */
  public static String getScreenShot( final com.teamdev.jxbrowser.browser.Browser browser, String url )
  {
    return ChromeUtils.getChromeUtils().getChomeScreenShot(browser, url);
  }


  /**
   * True when the browser's url differs from the url of the last RDT step. With no RDT steps, or
   * when reading them throws (logged), the answer is false.
   */
  public static boolean isPageChange(com.teamdev.jxbrowser.browser.Browser browser)
  {

	  boolean flag=false;
	  try
	  {
	    if (clickRDT.size() > 0)
	     {
	        String pageUrl=(  clickRDT.get(clickRDT.size() - 1).getUrl() );
	        if(!browser.url().equals(pageUrl))
	        	 flag=true;
	        else 
	        	 flag=false;
	      }
	   }
	  catch(Exception e){
		  
		 scriptLog.stackTraceLog(className, "isPageChange","", "","Exception in getting last element's url ", e);
	  }
	return flag;
  }
  
  /**
   * Proposes the next transaction name from the last RDT step's name by raising a numeric suffix
   * after the last underscore: "login_2" gives "login_3", and "home" gives "home_1". A non-numeric
   * suffix is cut off and counting restarts, so "my_page" gives "my_1". No RDT steps, or a
   * failure, gives "".
   */
  public static String getTransactionName()
  {

    String transName = "";
	try {
       if(clickRDT.size()>0){
         String name= clickRDT.get(clickRDT.size()-1).getName();
         int count; 
       	 if(name.indexOf("_")!=-1){
          String temp = name.substring(name.lastIndexOf("_") + 1, name.length());
          try{
            count = Integer.parseInt(temp);
            count++;
            name= name.substring(0, name.lastIndexOf("_"));
           }
           catch(NumberFormatException e){
            scriptLog.stackTraceLog(className, "transactionName", "", "", "Exception in parsing transName", e);
            count =1;
            name= name.substring(0, name.lastIndexOf("_"));
            transName =name+"_"+count;
            return transName;
           }
        }
       else
        count =1;
       transName =name+"_"+count; 
  	   }
     }
	 catch(Exception e){
        scriptLog.stackTraceLog(className, "transactionName", "", "", "Exception in parsing transName while transame is coming blank", e);
     } 
    

	return transName;
  }
  
  // Adds a browser step for RDT recording
  public static void addRDTBrowserElement( com.teamdev.jxbrowser.browser.Browser browser, String action ) {
	    RDTBrowser jIxrorioClick = new RDTBrowser();

	    String title = browser.title();
	    if (title.equals("")) title = action;
	    String url = browser.url();
	    if(Utils.clickRDT.size() == 0)
	    url = ChromeMainFrame.baseUrl; // the first step always uses the base url
	     if(url.equals("about:blank") || (url.trim().equals("")))
	    	url = ChromeMainFrame.baseUrl;
	   
	    try {
	      new URL(url);
	    } catch (MalformedURLException e) {
	      e.printStackTrace();
	    }

	    // Unlike addBrowserElement, no earlier step's url is filled in here; the step is named by
	    // addStepName, stamped with the current time and typed GET before addClickRDT adds it.
	    jIxrorioClick.setName( addStepName( url ) );
	    jIxrorioClick.setUrl( url );
	    jIxrorioClick.setPageTimeStamp(System.currentTimeMillis());
	    jIxrorioClick.setType("GET");
	     addClickRDT(browser, jIxrorioClick ); 
	  }
  
  /**
   * These getters pass through to scriptBrowserSettings, which is null until initializeLists or
   * setScriptBrowserSettings sets it, so calling them earlier throws NullPointerException.
   */
  public static String getbrowserUserProfileText() {
	return scriptBrowserSettings.getbrowserUserProfileText();
  }

  public static String getHarLogDir() {
	return scriptBrowserSettings.getHarLogDir();
  }

  public static boolean getIsSelected() {
	return scriptBrowserSettings.getIsSelected();
  }

  public static String getVncDisplayId() {
	return scriptBrowserSettings.getVncDisplayId(); 
  }
  
  public static boolean getEnableDisableNameValuePair() {
	return scriptBrowserSettings.getEnableDisableNameValuePair();
  }
  
  public static String getnameValueEscapeChars() {
	return scriptBrowserSettings.getnameValueEscapeChars();
  }
  
  public static int getHarRenameFlag() {
	return scriptBrowserSettings.getHarRenameFlag();
	
  }

  public static String getPageLoadWaitTime() {
	return scriptBrowserSettings.getPageLoadWaitTime(); 
  }
  
  public static ArrayList<Long> getPauseTimeList() {
    return scriptBrowserSettings.getPauseTimeList();
  }
  
  public static ArrayList<Long> getResumeTimeList() {
    return scriptBrowserSettings.getResumeTimeList();
  }
  
  /**
   * The recorder folder without the "scripts" level that getScriptFolder adds.
   */
  public static String getRecorderPath() {
	  return recordingFolder; 
  }

  public static String getScriptFolder() {
    return scriptFolder;
  }

  /**
   * Without NSChromeBrowser the callers add the "scripts" level themselves, so both forms lead to
   * the same script folder.
   */
  public static String getRecorderFolder() {
    return nsChromeBrowser == null ? getRecorderPath() : getScriptFolder();
  }
  
  /**
   * The per-flow dump folder; getFileName and filterPath also count its length when keeping dump
   * paths within 253 characters.
   */
  public static String getDumpPath() {
	  return scriptFolder + File.separator + scriptName + File.separator + "dump" + File.separator + getFlowName();
  }
  
  /**
   * Rebuilds the path from recordingFolder and "scripts", so it matches scriptFolder/scriptName
   * while scriptFolder keeps its initial value.
   */
  public static String getScriptNameWithPath() {
    return recordingFolder + File.separator + "scripts" + File.separator + scriptName;
  }

  public static String getScriptName() {
    return scriptBrowserSettings.getScriptName();
  }
 
  public static String getFlowName() {
    return scriptBrowserSettings.getFlowName();
  }
  
  /**
   * Builds the Real Browser option data for the script
   * when the Real Browser option is selected.
   */
  public static String getRealBrowserOptionData()
  {
    String str = "";

    // Returns "" when the Real Browser option is off. Otherwise each option becomes one indented
    // quoted "Key=value" line with a trailing comma; an empty profile text or HAR directory is
    // written as NA, as in "\"HarLogDir=NA\",".
    if(Utils.getIsSelected())
    {
      str += ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"PageLoadWaitTime=" + getPageLoadWaitTime() + "\",\n";
      str += ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + (getbrowserUserProfileText().equals("") ? "\"BrowserUserProfile=NA\",\n" : "\"BrowserUserProfile=" + getbrowserUserProfileText() + "\",\n");
      str += ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + (getHarLogDir().equals("") ? "\"HarLogDir=NA\",\n" : "\"HarLogDir=" + getHarLogDir()+ "\",\n");
      str += ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"VncDisplayId=" + getVncDisplayId() + "\",\n";
      str += ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"HarRenameFlag=" + getHarRenameFlag() + "\",\n";
    }
    return str;
  }

  /**
   * Builds a path without a leading slash from the outermost element down: the topmost gets its
   * bare name, each later element "/name[n]" where n is 1 plus the number of preceding siblings
   * with the same name, ignoring case. For the second div under body it gives
   * "html/body[1]/div[2]". Null gives null.
   */
  public static String getXPath(Node node)
  {
    if (null == node)
      return null;

    Node currentNode     = null;
    Stack<Node> stack    = new Stack();
    StringBuffer buffer  = new StringBuffer();
    // The node and its ancestors up to, but not including, the document node are stacked so that
    // popping yields them root first.
    stack.push(node);
    Node parent = node.getParentNode();
    while(null != parent && parent.getNodeType() != Node.DOCUMENT_NODE)
    {
        stack.push(parent);
        parent = parent.getParentNode();
    }

    currentNode = null;
    while (!stack.isEmpty() && null != (currentNode = stack.pop()))
    {
        int id = 0;
        // Non-element nodes add nothing, so a text node as input yields its parent element's path.
        if (currentNode.getNodeType() == Node.ELEMENT_NODE)
        {
            Element e = (Element) currentNode;
            if(buffer.length() == 0)
            {
              buffer.append(currentNode.getNodeName());
            }
            else
            {
            buffer.append("/");
            buffer.append(currentNode.getNodeName());
            if(id == 0)
            {
              int brotherNodeIndex = 1;
              Node siblingNode = currentNode.getPreviousSibling();
              while(null != siblingNode)
              {
                if(siblingNode.getNodeType() == currentNode.getNodeType()
                    && siblingNode.getNodeName().equalsIgnoreCase(currentNode.getNodeName()))
                {
                  ++brotherNodeIndex;
                }
                siblingNode = siblingNode.getPreviousSibling();
              }
              buffer.append("["+brotherNodeIndex+"]");
             }
            }
        }
    }

    return buffer.toString();
  }

  private static String getMinimalQueryString(StringBuffer buffer1) {
    String buffer1Str = buffer1.toString();
    if (buffer1Str.indexOf("[@id=") !=-1) {
      int i = buffer1Str.lastIndexOf("[@id=");
      return " @@@@ //*" + buffer1Str.substring(i);
    }
    return " @@@@ ";
  }

  /**
    * Returns ordinal position for the target node
    * @param node DOM node
    * @param browser Browser
    * @return int
  */
  public static int getOrdinalValue(Node node, Browser browser)
  {
    scriptLog.debugLog(className, "getOrdinalValue","", "","method called.");
    // Gives the target's 1-based position among same-tag elements, in document order, that
    // compareAttributes and compareContent accept: with three links of equal text where the target
    // is the second, the result is 2. The target itself is found among them by comparing full
    // xpaths, and -1 means it was not reached.
    NodeList allDomElements =  browser.getDocument().getElementsByTagName(node.getLocalName());
    int counter = 0;
    Node currentElementNode = null;
    // Attributes go through getAllAttributes, so style, size, maxlength and border never take part
    // in the comparison.
    Map<String, String> nodeAttributes = getAllAttributes((Element) node);
    for(int i = 0; i < allDomElements.getLength(); i++)
    {
      currentElementNode = allDomElements.item(i);
      Map<String, String> currentNodeAttributes = getAllAttributes((Element) currentElementNode);
      boolean attributesMatchFlag = compareAttributes(nodeAttributes, currentNodeAttributes);
      boolean contentEqualsFlag = attributesMatchFlag && compareContent(node, nodeAttributes, currentElementNode, currentNodeAttributes);

      if(attributesMatchFlag && contentEqualsFlag)
      {
        counter++;

        String pathString1 = getXPath(currentElementNode);
        String pathString2 = getXPath(node);

        if(pathString1.equals(pathString2))
        {
          scriptLog.debugLog(className, "getOrdinalValue","", "","returning values=" + counter);
          return counter;
        }
      }

    }
    return -1;
  }

  /**
   * For id, name, title, type, value and alt, a check passes when the target lacks the attribute,
   * or the candidate's value equals the target's ignoring case, or the candidate lacks it or has
   * it empty. shape needs an equal value on the candidate, and coords passes on an equal value or
   * a candidate without shape. All eight must pass: target {id=q, type=text} matches candidate
   * {type=TEXT}, since the candidate has no id.
   */
  public static boolean compareAttributes(Map<String, String> nodeAttributes, Map<String, String> currentNodeAttributes)
  {
    boolean idMatched   = false;
    boolean nameMatched = false;
    boolean titleMatched = false;
    boolean typeMatched = false;
    boolean valueMatched = false;
    boolean altMatched = false;
    boolean shapeMatched = false;
    boolean coordsMatched = false;
    String key ;
    String value ;


    if (!nodeAttributes.containsKey("id") && !nodeAttributes.containsKey("ID")) {
      idMatched = true;
    } else {
      key = "id";
      value = nodeAttributes.get(key);
      scriptLog.debugLog(className, "compareAttributes","", "", "comparing id attribute for value" + value);

      if(value.equalsIgnoreCase(currentNodeAttributes.get(key)) || (currentNodeAttributes.get(key) == null) || currentNodeAttributes.get(key).equals(""))
        idMatched = true;
    }

    if(!nodeAttributes.containsKey("name") && !nodeAttributes.containsKey("NAME")) {
      nameMatched = true;
    } else {
      key = "name";
      value = nodeAttributes.get(key);

      scriptLog.debugLog(className, "compareAttributes","", "", "comparing name attribute for value=" + value);
      if(value.equalsIgnoreCase(currentNodeAttributes.get(key)) || (currentNodeAttributes.get(key)==null) || (currentNodeAttributes.get(key).equals("")))
        nameMatched = true;
    }
    
    if(!nodeAttributes.containsKey("title") && !nodeAttributes.containsKey("TITLE")) {
      titleMatched = true;
    } else {
      key = "title";
      value = nodeAttributes.get(key);

      scriptLog.debugLog(className, "compareAttributes","", "", "comparing title attribute for value=" + value);
      if(value.equalsIgnoreCase(currentNodeAttributes.get(key)) || (currentNodeAttributes.get(key)==null) || (currentNodeAttributes.get(key).equals("")))
        titleMatched = true;
    }
    
    if(!nodeAttributes.containsKey("type") && !nodeAttributes.containsKey("TYPE")) {
      typeMatched = true;
    } else {
      key = "type";
      value = nodeAttributes.get(key);

      scriptLog.debugLog(className, "compareAttributes","", "", "comparing type attribute for value=" + value);
      if(value.equalsIgnoreCase(currentNodeAttributes.get(key)) || (currentNodeAttributes.get(key)==null) || (currentNodeAttributes.get(key).equals("")))
        typeMatched = true;
    }
    
    if(!nodeAttributes.containsKey("value") && !nodeAttributes.containsKey("VALUE")) {
      valueMatched = true;
    } else {
      key = "value";
      value = nodeAttributes.get(key);

      scriptLog.debugLog(className, "compareAttributes","", "", "comparing value attribute for value=" + value);
      if(value.equalsIgnoreCase(currentNodeAttributes.get(key)) || (currentNodeAttributes.get(key)==null) || (currentNodeAttributes.get(key).equals("")))
        valueMatched = true;
    }
    
    if(!nodeAttributes.containsKey("alt") && !nodeAttributes.containsKey("ALT")) {
      altMatched = true;
    } else {
      key = "alt";
      value = nodeAttributes.get(key);

      scriptLog.debugLog(className, "compareAttributes","", "", "comparing alt attribute for value=" + value);
      if(value.equalsIgnoreCase(currentNodeAttributes.get(key)) || (currentNodeAttributes.get(key)==null) || (currentNodeAttributes.get(key).equals("")))
        altMatched = true;
    }
    
    
    if(!nodeAttributes.containsKey("shape") && !nodeAttributes.containsKey("SHAPE")) {
      shapeMatched = true;
    } else {
      key = "shape";
      value = nodeAttributes.get(key);

      scriptLog.debugLog(className, "compareAttributes","", "", "comparing shape attribute for value=" + value);
      if(value.equalsIgnoreCase(currentNodeAttributes.get(key)))
        shapeMatched = true;
    }
    
    if(!nodeAttributes.containsKey("coords") && !nodeAttributes.containsKey("COORDS")) {
      coordsMatched = true;
    } else {
      key = "coords";
      value = nodeAttributes.get(key);

      scriptLog.debugLog(className, "compareAttributes","", "", "comparing coords attribute for value=" + value);
      if(value.equalsIgnoreCase(currentNodeAttributes.get(key)) || (currentNodeAttributes.get("shape")==null) || (currentNodeAttributes.get("shape").equals("")))
        coordsMatched = true;
    }
    
    
    scriptLog.debugLog(className, "compareAttributes","", "","comparing attributes, idMatched=" + idMatched
        + ", nameMatched=" + nameMatched + ", titleMatched=" + titleMatched + ", typeMatched=" + typeMatched  + ", valueMatched=" + valueMatched   + ", altMatched=" + altMatched + ", shapeMatched=" + shapeMatched + ", coordsMatched=" + coordsMatched );
    return (idMatched && nameMatched && titleMatched && typeMatched && valueMatched && altMatched && shapeMatched && coordsMatched) ? true : false;
  }


  /**
   * Links and em, strong and span match on trimmed text, compared case-sensitively; img and input
   * of type image match on alt, or name when alt is empty, ignoring case; any other tag matches,
   * leaving the decision to compareAttributes.
   */
  public static boolean compareContent(Node nodeElement, Map<String, String> nodeAttributes, Node currentElementNode, Map<String, String> currentNodeAttributes)
  {
    boolean equalsFlag = false;
    if (((Element) nodeElement).getTagName().equalsIgnoreCase("a") 
    		|| ((Element) nodeElement).getTagName().equalsIgnoreCase("em")
    		|| ((Element) nodeElement).getTagName().equalsIgnoreCase("strong")
    		|| ((Element) nodeElement).getTagName().equalsIgnoreCase("span")) {
      if (((Element) nodeElement).getTextContent().trim().equals(((Element) currentElementNode).getTextContent().trim()))
        equalsFlag = true;
    } else if(((Element) nodeElement).getTagName().toLowerCase().equalsIgnoreCase("img") || (((Element) nodeElement).getTagName().toLowerCase().equalsIgnoreCase("input") && ((Element) nodeElement).getAttribute("type").equalsIgnoreCase("image"))) {
      String altInNodeElement = ((Element) nodeElement).getAttribute("alt");
      String nodeAltOrName = altInNodeElement.equals("") ? ((Element) nodeElement).getAttribute("name") : altInNodeElement;
      String altInCurrentElementNode = ((Element) currentElementNode).getAttribute("alt");
      String currentAltOrName = altInCurrentElementNode.equals("") ? ((Element) currentElementNode).getAttribute("name") : altInCurrentElementNode;

      if(nodeAltOrName.equalsIgnoreCase(currentAltOrName))
        equalsFlag = true;
    } else {
      equalsFlag = true;
    }

    return equalsFlag;
  }
  

  /**
   * Same three cases as the W3C overload, read through the Chromium DOM.
   */
  public static boolean compareContent(com.teamdev.jxbrowser.dom.Element nodeElement, Map<String, String> nodeAttributes, com.teamdev.jxbrowser.dom.Element currentElementNode, Map<String, String> currentNodeAttributes)
  {
    boolean equalsFlag = false;
    if (nodeElement.nodeName().equalsIgnoreCase("a") 
    		|| nodeElement.nodeName().equalsIgnoreCase("em")
    		|| nodeElement.nodeName().equalsIgnoreCase("strong")
    		|| nodeElement.nodeName().equalsIgnoreCase("span")) {
      // Links and inline text match on their trimmed text.
      if (nodeElement.textContent().trim().equals(currentElementNode.textContent().trim()))
        equalsFlag = true;
    } else if(nodeElement.nodeName().toLowerCase().equalsIgnoreCase("img") || (nodeElement.nodeName().toLowerCase().equalsIgnoreCase("input") && nodeElement.attributeValue("type").equalsIgnoreCase("image"))) {
      // An image without alt text is compared by its name attribute, so two such images with equal
      // names match.
      String altInNodeElement = nodeElement.attributeValue("alt");
      String nodeAltOrName = altInNodeElement.equals("") ? nodeElement.attributeValue("name") : altInNodeElement;
      String altInCurrentElementNode = currentElementNode.attributeValue("alt");
      String currentAltOrName = altInCurrentElementNode.equals("") ? currentElementNode.attributeValue("name") : altInCurrentElementNode;

      if(nodeAltOrName.equalsIgnoreCase(currentAltOrName))
        equalsFlag = true;
    } else {
      // Other tags, such as buttons and plain inputs, match on attributes alone.
      equalsFlag = true;
    }

    return equalsFlag;
  }

  public static Map<String, URLTracker> getUrlSeen() {
    return urlSeen;
  }

  public static void setUrlSeen(Map<String, URLTracker> urlSeen) {
    Utils.urlSeen = urlSeen;
  }


  /**
   * Decides which tracker a request or response belongs to. For a known URL, kind "snapShot"
   * returns the existing tracker; "request" returns it while its request headers are unset,
   * returns null when the headers equal those stored, and otherwise makes a new tracker that
   * replaces it; any other kind does the same with the response header. An unknown URL gets a new
   * tracker, except that a response under a non-"Mozilla" engine first goes through the same check
   * against urlSeenAfter.
   */
  public static URLTracker getURLTracker(String urlString, String headers, String requestOrResponce)
  {
    scriptLog.debugLog(className, "getURLTracker","", "","urlString = " + urlString +", requestOrResponce = " + requestOrResponce);
    if (urlSeen.keySet().contains(urlString)) {
      if(requestOrResponce.equals("snapShot")) {
        return urlSeen.get(urlString);
      } else if (requestOrResponce.equals("request")) {
        if (urlSeen.get(urlString).getRequestHeaders() == null) {
          return  urlSeen.get(urlString);
        }
        if (urlSeen.get(urlString).getRequestHeaders().equals(headers)) {
          return null;
        }
        return createUrlTracker(urlString, true);
      } else {
        if (urlSeen.get(urlString).getResponseHeader() == null ) {
          return  urlSeen.get(urlString);
        }
        if (urlSeen.get(urlString).getResponseHeader().equals(headers)) {
          return null;
        }
        return createUrlTracker(urlString, true);
      }
    } else if (requestOrResponce.equals("response") && !(getScriptBrowserSettings().getNSRecordingEngineType().equals("Mozilla"))) {
      scriptLog.debugLog(className, "getURLTracker", "", "","Response comes after the frame is loaded. urlString = " + urlString);
      if (urlSeenAfter.containsKey(urlString)) {
        scriptLog.debugLog(className, "getURLTracker", "", "","The Url is already seen. " + urlString);
        if (urlSeenAfter.get(urlString).getResponseHeader() == null ) {
          return  urlSeenAfter.get(urlString);
        }
        if (urlSeenAfter.get(urlString).getResponseHeader().equals(headers)) {
          return null;
        }
        return createUrlTracker(urlString, true);
      } else {
    	return createUrlTracker(urlString, false);
      }
    } else {
    return createUrlTracker(urlString, false);
    }
  }

  /**
   * Creates a tracker with its own id, makes it the urlSeen entry for the URL and appends it to
   * currentPage's list in clickUrlMap, creating the list on first use; the order of calls is the
   * order of URLs within a page. The flag only chooses remove-then-put over a plain put.
   */
  public static URLTracker createUrlTracker(String urlString, boolean modifyAlreadySeenUrl)
  {
    URLTracker urlTracker = new URLTracker();
    urlTracker.setUrl(urlString);
    urlTracker.setUrlId();
    if(modifyAlreadySeenUrl) {
      urlSeen.remove(urlString);
      urlSeen.put(urlString, urlTracker);
    } else {
      urlSeen.put(urlString, urlTracker);
    }
    List listOfURLs = null;
    listOfURLs = clickUrlMap.get(currentPage);
    if (listOfURLs == null) {
      listOfURLs = new ArrayList();
    }
    listOfURLs.add(urlTracker);
    clickUrlMap.put(currentPage, listOfURLs);
    return urlTracker;
  }

  /**
   * Adds a tracker with no url or id under currentPage, without registering it in urlSeen. If that
   * fails, for example before initializeLists, the error is printed and a tracker attached to no
   * page is returned.
   */
  public static URLTracker createUrlTrackerForWebSocket()
  {
	 try
	 {
		 URLTracker urlTracker = new URLTracker();
		 List listOfURLs = null;
		 listOfURLs = clickUrlMap.get(currentPage);
		 if ((listOfURLs) == null) {
		   listOfURLs = new ArrayList();
		   clickUrlMap.put(currentPage, listOfURLs);
		 }
		 listOfURLs.add(urlTracker);
		 return urlTracker;
	
	 }
	 catch(Exception e)
	 {
		 System.out.println(currentPage + ", " + clickUrlMap);
		 e.printStackTrace();
	 }
	 return new URLTracker();
	
  }

  /**
   * A known URL returns its tracker and leaves the pages untouched. Otherwise a tracker without an
   * id is stored in urlSeen and becomes the only entry of a new list for pageName, replacing any
   * list that page had.
   */
  public static URLTracker insertNewPage(String pageName, String urlString)
  {
    if (urlSeen.keySet().contains(urlString)) {
      return urlSeen.get(urlString);
    } else {
      URLTracker urlTracker = new URLTracker();
      urlTracker.setUrl(urlString);
      urlSeen.put(urlString, urlTracker);
      List listUrls = null;
      listUrls = new ArrayList();
      listUrls.add(urlTracker);
      clickUrlMap.put(pageName, listUrls);
      return urlTracker;
    }
  }


  public static List<AbstractElement> getClicks() {
    return clicks;
  }

  public static void setClicks(List<AbstractElement> clicks) {
    Utils.clicks = clicks;
  }

  /**
   * Accepts each element once, by equals. It records the step's time in seconds since recording
   * start under its step name, always takes a screenshot, names currentPage after the step when no
   * page is known yet, and empties browserTitleToAddListeners.
   */
  public static synchronized void addClick( final Browser browser, AbstractElement jIxrorioClick )
  {
    scriptLog.debugLog(className, "addClick","", "","Method called for browser = " + browser.getTitle());

    if (!clicks.contains(jIxrorioClick)) {
      clicks.add( jIxrorioClick );
      if(clickListVsTimeList!=null)
    	  clickListVsTimeList.put(jIxrorioClick.getStepName(), getRelativeTimeFromStart(System.currentTimeMillis()));
      jIxrorioClick.setImageFile( getScreenShot(browser, null));
      if ( null==currentPage  || Unknown.equalsIgnoreCase(currentPage) )
      {
        setCurrentPage(jIxrorioClick.getStepName());
      }
      browserTitleToAddListeners.clear();
    }
  }

  /**
   * Same as the synchronized overload except that a step already carrying an image file keeps it,
   * and the time is stored before the step is added.
   */
  public static void addClick( final com.teamdev.jxbrowser.browser.Browser browser, AbstractElement jIxrorioClick )
  {
    scriptLog.debugLog(className, "addClick","", "","Method called for browser = " + browser.title());
    if (!clicks.contains(jIxrorioClick)) {
      if(clickListVsTimeList!=null)
    	  clickListVsTimeList.put(jIxrorioClick.getStepName(), getRelativeTimeFromStart(System.currentTimeMillis()));
      clicks.add( jIxrorioClick );
      if(jIxrorioClick.getImageFile()==null || jIxrorioClick.getImageFile().equals(""))
      jIxrorioClick.setImageFile( getScreenShot(browser, null));
      if ( null==currentPage  || Unknown.equalsIgnoreCase(currentPage) )
      {
        setCurrentPage(jIxrorioClick.getStepName());
      }
      browserTitleToAddListeners.clear();
    }
  }

  /**
   * Dedupes and appends only: no time, screenshot or page update.
   */
  public static void addClick( AbstractElement webElement )
  {
    if (!clicks.contains(webElement)) {
      clicks.add( webElement );
    }
  }

  /**
   * Fills in the href of the last step only when it is null; an empty string counts as set, and an
   * empty list is left alone.
   */
  public static void updateHrefOfLastClick(String hrefToSetValue)
  {
    List _clicks = getClicks();
    if (_clicks.size() > 0) {
      AbstractElement lastElem = (AbstractElement)_clicks.get(_clicks.size() - 1);
      String lastElemHref = lastElem.getHref();
      if (lastElemHref == null) {
        scriptLog.debugLog(className, "updateHrefOfLastClick", "", "","setting value=" + hrefToSetValue + " for element=\n" + lastElem);
        lastElem.setHref(hrefToSetValue);
      }
    }
  }
  
  /**
   * Hands the collected header lines to the last step, which writes them as HEADER lines, and
   * empties the set.
   */
  public static void addHeadersToLastElement() {
    // Headers collected before the first step stay in the set until a step exists.
    if (clicks.size() > 0 && !rbuHeaderSet.isEmpty()) {
      clicks.get(clicks.size() - 1).setHeaders(rbuHeaderSet);
      rbuHeaderSet.clear();
    }
  }

  /**
   * The click gate lets the first click of a double click through and drops the second, so the
   * last click step becomes the double click.
   */
  public static void addDbClick() {
    // Only a last step whose action is exactly "click" changes, so a repeated call finds
    // "dblclick" and does nothing.
    if (clicks.size() > 0 && "click".equals(clicks.get(clicks.size() - 1).getUserAction()))
      clicks.get(clicks.size() - 1).setUserAction("dblclick");
  }

  /**
   * RDT form of updateHrefOfLastClick, filling the last RDT step's url when it is null; failures
   * are printed and ignored.
   */
  public static void updateHrefOfLastClickRDT(String hrefToSetValue)
  {
    try{
    List _clicksRDT = Utils.clickRDT;
    if (_clicksRDT.size() > 0) {
      RDTAbstractElement lastElem1 = (RDTAbstractElement)_clicksRDT.get(_clicksRDT.size() - 1);
      String lastElemHref = lastElem1.getUrl();
      if (lastElemHref == null) {
        scriptLog.debugLog(className, "updateHrefOfLastClickRDT", "", "","setting value=" + hrefToSetValue + " for element=\n" + lastElem1);
        lastElem1.setUrl(hrefToSetValue);
      }
    }
    }
    catch(Exception e){
    	e.printStackTrace();
    }
  }
  
  /**
   * RDT form of addClick: each step once by equals, its time stored under its name, a screenshot
   * every time, and the same currentPage rule.
   */
  public static synchronized void addClickRDT( final com.teamdev.jxbrowser.browser.Browser browser, RDTAbstractElement jIxrorioClickRDT )
  {
    scriptLog.debugLog(className, "addClickRDT","", "","Method called for browser = " + browser.title());

    if(!(clickRDT.contains(jIxrorioClickRDT))) {
      clickRDT.add(jIxrorioClickRDT);
      if(clickListVsTimeList!=null)
    	  clickListVsTimeList.put(jIxrorioClickRDT.getName(), getRelativeTimeFromStart(System.currentTimeMillis()));
      jIxrorioClickRDT.setImageFile( getScreenShot(browser, null));
      if ( null==currentPage  || Unknown.equalsIgnoreCase(currentPage) )
      {
        setCurrentPage(jIxrorioClickRDT.getName());
      }
      browserTitleToAddListeners.clear();
    }
  }

  /**
   * Returns the href unchanged
   * @param encodeString String
   * @return String
   */
  public static String decodeHref(String encodeString)
  {
    return encodeString;
  }

  /**
   * Returns the href unchanged
   * @param decodedString String
   * @return String
   */
  public static String encodeHref(String decodedString)
  {
    return decodedString;
  }

  /**
   * Maps the URL to a page name through scriptHashMapForClick, which initializeLists creates.
   */
  public static String addStepName(String hrefStr)
  {
    String stepName = scriptHashMapForClick.getPageFromURL(hrefStr);
    scriptLog.debugLog(className, "addStepName","", "","returning step Name=" + stepName + " in map=" + scriptHashMapForClick.map);
    return stepName;
  }

  /**
   * Names a step after the action and the element's id or name, e.g. "click_login". An element
   * with neither gets the url's page name.
   */
  public static String addStepName(String hrefStr, com.teamdev.jxbrowser.dom.Element element, String actionPrefix) {
    String key = element.attributeValue("id").equals("") ? element.attributeValue("name") : element.attributeValue("id");
    if (key.equals(""))
      return addStepName(hrefStr);
    // Characters other than letters, digits and underscores become "_", so id "user-name" with
    // prefix "type" asks getUniqPageName for "type_user_name".
    String stepName = scriptHashMapForClick.getUniqPageName(actionPrefix + "_" + key.replaceAll("[^A-Za-z0-9_]", "_"));
    scriptLog.debugLog(className, "addStepName", "", "", "returning step Name=" + stepName);
    return stepName;
  }

  public static ScriptHash getScriptHashMapForClick() {
    return scriptHashMapForClick;
  }


  /**
   * Asks the servlet for the page names of the script at scriptName and marks each one with "1" in
   * map, which it returns. It reads path segments 1 and 2 and three counted from the end; with
   * eight segments those are 4, 5 and 7, the ones createRunlogicFiles uses. Any failure is logged
   * and gives null, as does a missing page list.
   */
  public static HashMap getPageListMap(HashMap map)
  {
    try
    {
      ServletReport sr = new ServletReport();
      StringBuffer error = new StringBuffer();
      String[] str = scriptName.split("/");
      String scriptDetail = str[1] + "/" + str[2];

      Vector pageListv = sr.getScriptFlowUtils(Utils.urlCodeBase, "../IxrorioServlet", scriptDetail, str[str.length - 4], str[str.length-3],str[str.length-1],"", "",  "",  error, false).getAllPageNames();

      if (pageListv == null) return null;

      for (int i = 0; i < pageListv.size(); i++)
      {
        String page = pageListv.get(i).toString();
        map.put(page, "1");
      }
      scriptLog.debugLog(className, "getPageListMap", "", "","page map = " + map);
      return map;
    } catch (Exception e) {
      scriptLog.stackTraceLog(className, "getPageListMap", "", "","Exception in getting page list.", e);
    }
    return null;
  }

  public static List<String> getHttpheaders() {
    return httpheaders;
  }

  public static void setHttpheaders(List<String> httpheaders) {
    Utils.httpheaders = httpheaders;
  }
  /**
   * Needs the list created by initializeLists.
   */
  public static void addHeader(String header) {
    Utils.httpheaders.add(header);
  }

  /**
   * Saves the page's HTML under <dump path>/<filterPath(url)>/<getFileName(url)>, creating folders
   * as needed. A malformed url stops before anything is written, and a target that is a folder is
   * left alone.
   */
  public static void  saveBrowserDocument(String url, Browser browser){
  File file = null;

  try {
    // checkUrlFormat turns another scheme into http before this format check, so an ftp url still
    // passes it.
    new URL(checkUrlFormat(url));
    file = new File(getDumpPath() + File.separator + filterPath(url) );
    if(!file.isDirectory())
      file.mkdirs();

    String title = file + File.separator + getFileName(url) ;
    scriptLog.debugLog(className,"saveBrowserDocument", "", "","title = "  + title);
    file = new File( title );
    if(file.isDirectory()){
      return;
    }
    if(!file.exists()) file.createNewFile();
    FileWriter fileWriter = null;

    fileWriter = new FileWriter(file);

    fileWriter.write(browser.getContent());
    fileWriter.close();
  } catch (MalformedURLException e) {
    scriptLog.stackTraceLog(className,"saveBrowserDocument", "", "", "MalformedURLException in creating url = ", e);
  } catch (IOException e) {
    scriptLog.stackTraceLog(className,"saveBrowserDocument", "", "", "IOException in creating file = " , e);
  }
}



  public static String getCurrentPage() {
    return currentPage;
  }
  /**
   * Trackers created after this call are filed under the new name.
   */
  public static synchronized void setCurrentPage(String s) {
    currentPage = s;
  }

  /**
   * Appends, so calls must come in page order; the generate methods read pageName by page
   * position.
   */
  public static void setPageName(String s) {
    pageName.add(s);
  }

  public static String getProtocol() {
    return scriptBrowserSettings.getProtocol();
  }
  public static void setProtocol(String protocolString) {
    scriptBrowserSettings.setProtocol(protocolString);
  }

  public static double getBodyInCavinclude() {
    return scriptBrowserSettings.getBodyInCavinclude();
  }

  public static boolean isRecordToExistedScript() {
    return scriptBrowserSettings.isRecordToExistedScript();
  }
  public static void setRecordToExistedScript(boolean isRecordToExistedScript) {
    scriptBrowserSettings.setRecordToExistedScript(isRecordToExistedScript);
  }
  public static ScriptBrowserSettings getScriptBrowserSettings() {
    return scriptBrowserSettings;
  }

  /**
   * The parent of the recorder's dialogs. It is never shown, needs no settings, and keeps dialogs
   * above the browser. It lets go of its screen resources whenever one of its dialogs closes, so
   * the recorder ends with its last window.
   */
  public static JFrame getDialogFrame() {
    if (dialogFrame == null) {
      dialogFrame = new JFrame("Ixrorio Browser");
      dialogFrame.setAlwaysOnTop(true);
      // The listener is added once, together with the frame, and reacts to WINDOW_CLOSED of any
      // window the frame owns.
      Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
        if (e.getID() == WindowEvent.WINDOW_CLOSED && ((Window) e.getSource()).getOwner() == dialogFrame)
          dialogFrame.dispose();
      }, AWTEvent.WINDOW_EVENT_MASK);
    }
    return dialogFrame;
  }

  public static NSChromeBrowser getNsChromeBrowser() {
    return nsChromeBrowser;
  }

  public static void setNsChromeBrowser(NSChromeBrowser aNsChromeBrowser) {
    nsChromeBrowser = aNsChromeBrowser;
  }

  public static void setScriptBrowserSettings(ScriptBrowserSettings aScriptBrowserSettings) {
    scriptBrowserSettings = aScriptBrowserSettings;
  }
  public static boolean getIsEnableCheckPoint() {
    return scriptBrowserSettings.isEnableCheckPoint();
  }


  public static String getFileName(String path)
  {
    URL url = null;
    scriptLog.debugLog(className, "getFileName", "", "","path = " + path);

    try{
      try {
        url = new URL(checkUrlFormat(path));
      } catch (Exception e) {
        scriptLog.stackTraceLog(className, "getFileName", "", "","String is not an URL for = " , e);
      }
      String pathWithoutHost = path.substring((url.getProtocol() + "://" + url.getHost() + (url.getPort() > 0 ? (":" + url.getPort()) : "")).length());
      if(pathWithoutHost.length() < 2){
        path = "index";
      } else {

        // When the dump path plus url exceeds 253 characters, the url is first shortened together
        // with the dump path by isValidLenForPath, and the dump path is then cut off again.
        if (getDumpPath().length() + path.length() > 253) {

          scriptLog.debugLog(className, "getFileName", "", "","path limit is excedding the limit");
          path = isValidLenForPath(getDumpPath() + File.separator + path);
          path = path.substring(getDumpPath().length() + 1);
        }
        path = path.substring(path.lastIndexOf("/") + 1);
        path = ScriptUtilsBean.getParsedPath(path, false);
        if(path.trim().equals("")) {
          path = "index.html";
        }
      }
    }
    catch(Exception e){
      scriptLog.stackTraceLog(className, "getFileName", "", "","Exception in getting fileName from Url = ", e);
    }

    scriptLog.debugLog(className, "getFileName", "", "","filename for dump = " + path);
    return path;
  }

  public static String filterPath(String path){
    String Dir = "";
    scriptLog.debugLog(className, "filterPath", "", "","path = " + path);

    try{
      Dir = checkUrlFormat(path);

      if (getDumpPath().length() + Dir.length() > 253) {
        scriptLog.debugLog(className, "filterPath", "", "","path limit is excedding the limit");
        Dir = isValidLenForPath(getDumpPath() + File.separator + Dir);
        Dir = Dir.substring(getDumpPath().length() + 1);
        Dir = Dir.substring(Dir.indexOf("/") + 1);
      } else {
        Dir = Dir.substring(Dir.indexOf("//") + 2);
      }

      if(Dir.indexOf("/") != -1) {
        Dir = Dir.substring(0, Dir.lastIndexOf("/")+1);
      }

      Dir = ScriptUtilsBean.getParsedPath(Dir, true);
      return Dir;
    }
    catch(Exception e){
      scriptLog.stackTraceLog(className, "filterPath", "", "","Exception in " + path, e);
      scriptLog.debugLog(className, "filterPath", "", "","dump dir path =  " + Dir);
      return Dir;
    }
  }


  public static String filterText(String actionName) {
    String filterActionName = actionName;
    String[] str = new String[]{":", "//"};
    for(int j = 0; j < str.length; j++) {
      String s = str[j];
      filterActionName = filterActionName.replaceAll(s, "_");
    }
    return filterActionName;
  }


  public static String getRequestHostAndPort(String path){
    StringBuffer currentRequestURL = new StringBuffer();

    try {
      URL realUrl = new URL(path);

      if(realUrl.getProtocol() != null) {
        if (!realUrl.getProtocol().startsWith("/")) {
          currentRequestURL.append(realUrl.getProtocol() + "://");
        } else {
          currentRequestURL.append(realUrl.getProtocol());
        }
      }
      if (null != realUrl.getHost()) {
        currentRequestURL.append(realUrl.getHost());
      }
      if ((realUrl.getPort() > 0)) {
        currentRequestURL.append(":" + realUrl.getPort());
      }
    } catch (Exception e) {
      scriptLog.stackTraceLog(className,"getRequestHostAndPort", "", "","IOException in creating file " , e);
    }
    return currentRequestURL.toString();
  }

  /**
   * Splits on "/" with empty segments dropped, cuts each segment to 253 characters and appends
   * segments with a "/" while the result is still under 253, then drops the last "/" and cuts to
   * 253. "a//b/c" gives "a/b/c". Input with no segments, such as "" or "///", fails on the final
   * cut and comes back unchanged.
   */
  public static String isValidLenForPath(String path){
    scriptLog.debugLog(className, "isValidLenForPath", "", "","path = " + path);

    try {

      String[] split = strToArrayData(path, "/");
      String s = "";

      for (String string : split ) {

        if(string.length() > 253) {
          string = string.substring(0, 253);
        }
        // The length is checked before appending, so one segment can push the result past 253; the
        // final cut trims it back.
        if(s.length() < 253) {
          s += string + "/";
        }

      }

      s = s.substring(0, s.length() - 1);

      if(s.length() > 253) {
        s = s.substring(0, 253);
      }
      return s;
    } catch (Exception e) {
      scriptLog.stackTraceLog(className, "isValidLenForPath", "", "","Exception in " + path, e);
    }
    return path;
  }


  /**
   * Each character of delimiters separates tokens and empty tokens are dropped: "a,,b" with ","
   * gives {"a","b"}. A failure, such as a null string, is logged and gives null.
   */
  public static String[] strToArrayData(String str, String delimiters) {
    String[] dataStringArr = null;
    StringTokenizer tokens = null;
    int count=0;

    try
    {
      tokens=  new StringTokenizer(str, delimiters);
      dataStringArr = new String[tokens.countTokens()];

      while (tokens.hasMoreTokens())
      {
        dataStringArr[count] = tokens.nextToken();
        count++;
      }
    }
    catch(Exception e)
    {
      scriptLog.stackTraceLog(className, "strToArrayData", "", "","Exception in tokenizing string",e);
      dataStringArr = null;
    }

    return dataStringArr;
  }

  /**
   * Clears cookies and the cache of the older browser engine, each only when its setting asks for
   * it; any failure is logged and ignored.
   */
  public static void clearCookieAndCache(Browser browser) {
    try {

      if (scriptBrowserSettings.isClearCookie()) {
        List cookieList = browser.getCookieStorage().getCookies();
        browser.getCookieStorage().deleteCookie(cookieList);
      }

      if (scriptBrowserSettings.isClearCache())
      {
        CacheService cacheService = CacheService.getInstance();
        cacheService.clearFileEntries();
        cacheService.clearOfflineEntries();
        cacheService.clearOnDiskEntries();
        cacheService.clearMemoryEntries();
        cacheService.clearAll();
      }

    } catch (Exception e) {
      scriptLog.stackTraceLog(className,"clearCookieAndCache", "", "","Cookie And Cache can not be cleared" , e);
    }
  }

  /**
   * Overwrites the file with value; returns false after logging when opening or writing fails.
   */
  public static boolean createFile(String name, String value) {
    try {
      FileOutputStream fileOutputStream = new FileOutputStream(name, false);
      PrintWriter printWriter           = new PrintWriter(fileOutputStream);
      printWriter.print(value);
      printWriter.flush();
      printWriter.close();
      fileOutputStream.close();
    } catch (Exception e) {
      scriptLog.stackTraceLog(className,"createFile", "", "","File can not be created" , e);
      return false;
    }
    return true;
  }

  /**
   * Writes the default run logic file for the current flow only; project, subproject and script
   * name come from segments 4, 5 and 7 of scriptName.
   */
  public static boolean createRunlogicFiles(String controllerServerType) {
    ScriptFlowData fd = new ScriptFlowData();
    fd.setScriptType(controllerServerType);
    String[] str = scriptName.split("/");
    fd.setProjName(str[4]);
    fd.setSubProjName(str[5]);
    fd.setScriptName(str[7]);
    Vector flowNames = new Vector();
    flowNames.add(getFlowName());
    fd.setAllFlowNames(flowNames);
    fd.setScriptAbsolPath(getScriptNameWithPath());
    RunLogic rl = new RunLogic(null,"runlogic");
    return rl.createDefaultRunLogicFile(fd);
  }


  /**
   * Each of the 20 listed characters becomes "_": "my file?(1).txt" gives "my_file__1_.txt".
   */
  public static String getValidName(String name)
  {
    char[] arr = {' ', '%', '\\', '/', ':', '?', '"', '<', '>', '|', '\'', '^', '#', ';', '$', '&', '*', '!','(',')' };

    for ( int i = 0; i < arr.length; i++)
    {
      name = name.replace( arr[i], '_' );
    }

    return name;
  }

  /**
   * Builds ["k1=v1","k2=v2"] in map order, stripping one pair of outer quotes from keys and values
   * and escaping them with escapeStr, then removes line breaks from the whole text; an empty map
   * gives "[]".
   */
  public static String getMapString(Map map) {
    String mapString = "[";
    boolean isFirstElement = false;
    for (Object key : map.keySet()) {
      String strKey = key.toString();
      if (!isFirstElement) {
        mapString += "\"" + ScriptUtilsBean.escapeStr(trimDoubleQuotes(strKey)) + "=" + ScriptUtilsBean.escapeStr(trimDoubleQuotes(map.get(strKey).toString())) + "\"";
        isFirstElement = true;
      } else {
        mapString += "," + "\"" + ScriptUtilsBean.escapeStr(trimDoubleQuotes(strKey)) + "=" +  ScriptUtilsBean.escapeStr(trimDoubleQuotes(map.get(strKey).toString())) + "\"";
      }
    }
    mapString += "]";
    mapString = mapString.replaceAll("\\r?\\n", "");
    return mapString;
  }

  /**
   * Same entries as getMapString inside braces, as {"k1=v1"}, keeping line breaks; an empty map
   * gives "{}".
   */
  public static String getMapArray(Map map) {
    String mapString = "{";
    boolean isFirstElement = false;
    for (Object key : map.keySet()) {
      String strKey = key.toString();
      if (!isFirstElement) {
        mapString += "\"" + ScriptUtilsBean.escapeStr(trimDoubleQuotes(strKey)) + "=" + ScriptUtilsBean.escapeStr(trimDoubleQuotes(map.get(strKey).toString())) + "\"";
        isFirstElement = true;
      } else {
        mapString += "," + "\"" + ScriptUtilsBean.escapeStr(trimDoubleQuotes(strKey)) + "=" +  ScriptUtilsBean.escapeStr(trimDoubleQuotes(map.get(strKey).toString())) + "\"";
      }
    }
    mapString += "}";
    return mapString;
  }
  
  /**
   * Stores the time as seconds since recording start through getRelativeTimeFromStart; a time of 0
   * is stored as 0.
   */
  public static void setRecordingComments(long lcommTime, String recordingComment ) {
    scriptLog.debugLog(className, "setRecordingComments", "", "","method called.");

    Object[] objArr = new Object[2];
    objArr[0] = getRelativeTimeFromStart(lcommTime);
    objArr[1] = recordingComment;


    scriptListForComment.add(objArr);
  }
  /**
   * The time is stored as given, without conversion.
   */
  public static void setEventComments(double commTime, String eventName, int eventIndex, String comment) {
    scriptLog.debugLog(className, "setRecordingComments", "", "","method called.");

    Object[] objArr = new Object[4];
    objArr[0] = commTime;
    objArr[1] = eventName;
    objArr[2] = eventIndex;
    objArr[3] = comment;

    scriptEventComment.add(objArr);
  }

  /**
   * Starts a recording: replaces the shared lists and maps with empty ones, takes over the
   * settings, config and log, loads the selector script, creates both name tables and resets the
   * counters. It returns true whenever it completes.
   */
  public static boolean initializeLists(URL aUrlCodeBase, ScriptBrowserSettings aScriptBrowserSettings, ScriptConfig aScriptConfig, ScriptLog aScriptLog)
  {
    aScriptLog.debugLog(className,"initializeLists","","","urlCodeBase = " + aUrlCodeBase
        + ", url = " + aScriptBrowserSettings.getUrl() + ", scriptPath = " + aScriptBrowserSettings.getScriptPath()
        + ", flowName = " + aScriptBrowserSettings.getFlowName() + ", protocol = " + aScriptBrowserSettings.getProtocol()
        + ", recordToExistedScript = " + aScriptBrowserSettings.isRecordToExistedScript());

    clickUrlMap = new HashMap();
    clickUrlMapFinal = new HashMap();
    scriptListForComment = new ArrayList();
    // With transactions added, customTrxList and clickListVsTimeList keep their previous values.
    if(!aScriptBrowserSettings.isAddTransaction()) {
      customTrxList = new ArrayList<CustomTransaction>();
      clickListVsTimeList =  new HashMap<String, Double>();
    }
    transactionName = new String();
    scriptEventComment = new ArrayList();
    httpheaders = new ArrayList<String>();
    rbuHeaderSet = new LinkedHashSet<String>();
    pageName = new ArrayList<String>();
    browserTitleToAddListeners = new ArrayList<String>();
    urlSeen = new HashMap<String, URLTracker>();
    urlSeenAfter = new HashMap<String, URLTracker>();
    webSocketUrlIdMap = new HashMap<String, Integer>();
    listenerList = new HashMap();
    clicks = new ArrayList<AbstractElement>();
    clickRDT = new ArrayList<RDTAbstractElement>();
    // The settings and log must be assigned before the existing-script check below, since
    // isRecordToExistedScript and getPageListMap read them.
    scriptName = aScriptBrowserSettings.getScriptPath();
    urlCodeBase = aUrlCodeBase;
    scriptBrowserSettings = aScriptBrowserSettings;
    scriptConfig = aScriptConfig;
    scriptLog = aScriptLog;
    cavrecordSelectorJS = new ReadJsFileFromJar().getJsFileData("cavrecordSelector.js");
    scriptHashMap = new ScriptHash();
    scriptHashMapForClick = new ScriptHash();
    mapForDump = new HashMap<String, String>();
    urlId = 0;
    lastConsumedEventIndex = 0;

    // Recording into an existing script preloads both name tables with its page names from the
    // servlet.
    if (isRecordToExistedScript()) {
      scriptHashMapForClick.map = getPageListMap(scriptHashMapForClick.map);
      scriptHashMap.map = getPageListMap(scriptHashMap.map);
    }

    return true;
  }


  /**
   * For each page in pageName order, skips pages recorded during a pause (judged by their first
   * URL's time), pages absent from map and pages whose only URL is filtered, and writes
   * dump/<flow>/headers/page_<n>.txt for the rest. n counts written pages, so with A paused and B
   * and C kept, B goes to page_1 and C to page_2. Each file holds toString() of each unfiltered
   * tracker and a closing newline.
   */
  public static void generateEventDetail(File recDir, Map map) {
    scriptLog.debugLog(className, "generateEventDetail","", "","method called.");
    File fileName = null;
    try {
      int count = 0;

      ArrayList<Long> _pauseArray  = PauseResumeUtils.getCopy(getPauseTimeList());
      ArrayList<Long> _resumeArray = PauseResumeUtils.getCopy(getResumeTimeList());

      File headerFolder = new File(recDir + File.separator + "dump" + File.separator + getFlowName() + File.separator + "headers");
      if (!headerFolder.exists()) {
        if (!headerFolder.mkdirs()) {
          scriptLog.debugLog(className, "generateEventDetail", "", "","Can not create header directory.");
        }
      }
      for (int index = 0; index < map.size(); index++) {
        String currentPage = pageName.get(index);
        List listOfPageURLS = (List)map.get(currentPage);

        // pages recorded while paused are skipped
        if(PauseResumeUtils.checkPauseResumeStatus(getTimeStampForPageInLong(map, currentPage), _pauseArray, _resumeArray)) {
          continue;
        }

        if (listOfPageURLS == null) continue;

       if (isFiltered(((URLTracker) listOfPageURLS.get(0)).getUrl()) && listOfPageURLS.size() == 1) {
          scriptLog.debugLog(className, "generateEventDetail", "", "","Skipping Filtered URL=" + ((URLTracker) listOfPageURLS.get(0)).getUrl());
          continue;
        }
        count++;
        // An existing file of the same name is overwritten by the FileWriter below.
        fileName = new File(recDir + File.separator + "dump" + File.separator + getFlowName() + File.separator + "headers" + File.separator + "page_" + count + ".txt");
        if (!fileName.exists()) {
          if (!fileName.createNewFile()) {
            scriptLog.debugLog(className, "generateEventDetail", "", "","Can not create header file.");
          }
        }
        FileWriter fileWriter = null;
        fileWriter = new FileWriter(fileName);
        for (int index1 = 0; index1 < listOfPageURLS.size(); index1++) {
          // checking url filtration
          URLTracker urlTracker = (URLTracker)listOfPageURLS.get(index1);

          if (isFiltered(urlTracker.getUrl())) {
            scriptLog.debugLog(className, "generateEventDetail", "", "","Skipping Filtered URL=" + urlTracker.getUrl());
          } else {
            fileWriter.write(urlTracker.toString());
          }
        }
        fileWriter.write(END_OF_LINE);
        fileWriter.close();
      }
    } catch (IOException e) {
      scriptLog.stackTraceLog(className, "generateEventDetail", "", "", "IOException in creating file ", e);
    }
  }


  /**
   * Without a Snapshots folder the plain page list is written; with one, the browser variant,
   * passing true for the WebClickAndScript protocol. A false status is logged as an error.
   */
  public static void generatePageAndPageListDetail(String recordPath)
  {
    int count = 0;
    ScriptPagesHtml html = new ScriptPagesHtml(recordPath + File.separator + "dump" + File.separator + getFlowName() + File.separator, "");
    boolean status = false;
    File dir = new File(recordPath + File.separator + "dump" + File.separator + getFlowName() + File.separator + "Snapshots");
    if (!dir.exists())
    {
      status = html.writeDataToPage();
    }
    else
    {
      if (getProtocol().equals("WebClickAndScript")){
        status = html.writeDataToNsBrowserPage(true);
      }
      else {
        status = html.writeDataToNsBrowserPage();
      }
    }
    if (!status)  {
      scriptLog.errorLog(className, "generatePageAndPageListDetail", "", "", "dump/Page.html file can not be created");
  }

  }


  /**
   * Returns the path of <script>/temp/<flow>/logs whether or not creating it succeeded.
   */
  public static String createTempDir() {
    File tempDir =  new File(Utils.getScriptNameWithPath() + File.separator + "temp" + File.separator + Utils.getFlowName() + File.separator + "logs");
    if (!tempDir.exists()){
      tempDir.mkdirs();
    }
     return getScriptNameWithPath() + File.separator + "temp" + File.separator + Utils.getFlowName() + File.separator + "logs";
  }

  /**
   * Builds url_info.list for the pages in pageName order, skipping paused or absent pages. Each
   * tracker that parses as a URL and is not filtered becomes one ScriptUrlInfo line, numbered from
   * 1 across the file; after it come lines for the clicks whose href matches that URL. Matched
   * clicks are removed from eventOrClicksList, so each click is listed once, after the first URL
   * it matches. An exception outside the per-URL parse check is logged and the file is not
   * written.
   */
  public static void generateUrlInfoListDetail(File recDir, Map map, List eventOrClicksList) {
    scriptLog.debugLog(className, "generateUrlInfoListDetail","", "","method called");
    vecForUrlInfo = new Vector<String>();

    ArrayList<Long> _pauseArray  = PauseResumeUtils.getCopy(getPauseTimeList());
    ArrayList<Long> _resumeArray = PauseResumeUtils.getCopy(getResumeTimeList());
    try {

      for (int i = 0; i < map.size(); i++) {
        String currentPage = pageName.get(i);

        List listOfPageURLS = (List)map.get(currentPage);

        // pages recorded while paused are skipped
        if(PauseResumeUtils.checkPauseResumeStatus(getTimeStampForPageInLong(map, currentPage), _pauseArray, _resumeArray)) {
          continue;
        }


        int mainUrl = 0;
        int isMainUrlRedirected = 0;
        int inlineId = 0;
        if ( null == listOfPageURLS) continue;
        boolean mainUrlFiltered = false;
        for (int j = 0; j < listOfPageURLS.size(); j++) {
          URLTracker urlTracker = (URLTracker)listOfPageURLS.get(j);
          try {
            // Strings that java.net.URL cannot parse are skipped before anything is recorded for
            // them.
            new URL(urlTracker.getUrl());
          } catch (Exception e) {
            scriptLog.stackTraceLog(className,"generateUrlInfoListDetail", "", "","Not a http url. So ignored it." , e);
            continue;
          }
          if(isFiltered(urlTracker.getUrl())) {
            // When a page's first url is filtered, the next kept url acts as the main url.
            if((j == 0)){
              scriptLog.debugLog(className, "generateUrlInfoListDetail", "", "","Skipping Main Filtered URL=" + urlTracker.getUrl());
              mainUrlFiltered = true;
              continue;
            } else {
              scriptLog.debugLog(className, "generateUrlInfoListDetail", "", "","Skipping Embded Filtered URL=" + urlTracker.getUrl());
              continue;
            }
          }

          URL url = null;

          try {
            url = new URL(urlTracker.getUrl());
            scriptLog.debugLog(className, "generateUrlInfoListDetail", "", "","URL = " + url);

          } catch (MalformedURLException e) {
            scriptLog.stackTraceLog(className, "generateUrlInfoListDetail", "", "","Exception in creating the url" , e);
          }
          // The root path is the URL's path up to its last "/": "/a/b/c.html" gives "/a/b/".
          scriptHashMap.setRootPath(url.getFile().substring(0, url.getFile().lastIndexOf("/") + 1));

          scriptUrlInfo = new ScriptUrlInfo();

          // The first URL, or the first kept one after a filtered first URL, is marked as the
          // page's main URL.
          if(j==0 || mainUrlFiltered){
            mainUrl = j;
            scriptUrlInfo.setRootPath(scriptHashMap.getRootPath());
            scriptUrlInfo.setUrlType(true);
            mainUrlFiltered = false;
          } else if (isMainUrlRedirected != 0){
            scriptUrlInfo.setRootPath(scriptHashMap.getRootPath());
          } else {
            scriptUrlInfo.setRootPath(scriptHashMap.getRootPath());
          }
          scriptUrlInfo.setUrl(urlTracker.getUrl());
          scriptUrlInfo.setPageName(currentPage);
          String snapshotAfterAction = urlTracker.getSnapshotImageAfterAction();
          if(snapshotAfterAction != null) {
            scriptUrlInfo.setSnapShotAfterAction(snapshotAfterAction);
          }

          String snapshotBeforeAction = urlTracker.getSnapshotImageBeforeAction();

          if(snapshotBeforeAction != null) {
            scriptUrlInfo.setSnapShotBeforAction(snapshotBeforeAction);
          }
          scriptUrlInfo.setMethod(urlTracker.getRequestMethod());
          // Inline ids count from 0 within each page, the main URL included.
          scriptUrlInfo.setInlineUrlId(inlineId++);

          // The port is added only when the URL names one, as in "h:8080".
          if ( url.getPort() < 0 ) {
            scriptUrlInfo.setHost(url.getHost().trim());
          } else {
            scriptUrlInfo.setHost(url.getHost().trim() + ":" + url.getPort());
          }

          // Time is filled only when both header lists exist; convertToSecond divides the
          // difference by 1000 and keeps three decimals.
          if((urlTracker.getResponseHeadersList() != null) && (urlTracker.getRequestHeadersList() != null)) {
            scriptUrlInfo.setTime(convertToSecond((urlTracker.getEndTime() - urlTracker.getStartTime())));
          }
          Map headersMap = new HashMap();
          List responseHeaderList = urlTracker.getResponseHeadersList();
          String hostStr = "";


          if (null != responseHeaderList)
          {
            for(int k = 0; k < responseHeaderList.size(); ++k)
            {
              String str = (String) responseHeaderList.get(k);
              // Each header line is split at its first colon, so "Content-Type: text/html;
              // charset=UTF-8" gives key Content-Type and value "text/html; charset=UTF-8". A line
              // with no colon throws here and ends the whole generation through the outer catch.
              String[] strs = str.split(":", 2);
              headersMap.put(strs[0].trim(), strs[1].trim());
            }

            Set s = headersMap.keySet();
            String[] mapKeys = (String[]) s.toArray(new String[s.size()]);

            int locationCount = 0;
            for(int k = 0; k < headersMap.size(); k++)
            {
              String key = mapKeys[k];
              String value = (String)headersMap.get(key);
              // Keys are matched ignoring case; the status code is read from a header named Code.
              if(key.equalsIgnoreCase("Location"))
              {
                locationCount++;
                scriptUrlInfo.setRedirectUrl(value);
                scriptUrlInfo.setRedirectionDepth(locationCount);
              }
              if(key.equalsIgnoreCase("Code"))
              {
                scriptUrlInfo.setStatusCode(value);
              }
              if (key.equalsIgnoreCase("Content-Type"))
              {
                scriptUrlInfo.setContentType(value);
              }
              if(key.equalsIgnoreCase("Content-Length")) {
                scriptUrlInfo.setBodySize(Integer.parseInt(value));
              } else {
                scriptUrlInfo.setBodySize(urlTracker.getBytesRecieved());
              }
            }
          }

          Map reqHeadersMap = new HashMap();
          List reqHeaderList = urlTracker.getRequestHeadersList();
          if (null != reqHeaderList)
          {
            for(int k = 0; k < reqHeaderList.size(); ++k)
            {
              String str = (String) reqHeaderList.get(k);
              String[] reqStrs = str.split(":", 2);
              reqHeadersMap.put(reqStrs[0].trim(), reqStrs[1].trim());
            }

            Set reqSet = reqHeadersMap.keySet();
            String[] headersMapKeys = (String[]) reqSet.toArray(new String[reqSet.size()]);
            int locationCount = 0;
            for (int k = 0 ; k < reqHeadersMap.size(); k++ ) {
              String key = headersMapKeys[k];
              String value = (String)reqHeadersMap.get(key);

              // Only a header named exactly Host is used; its value is later passed to
              // ScriptParseMainFile when a main document's embedded URLs are rewritten.
              if (key.equals("Host"))
              {
                hostStr = value;
              }
            }
          }
          // With parsing data the paths come from the saved body; without it they are derived from
          // the URL in the else branch below.
          if (urlTracker.getScriptParsingData() != null) {

            scriptLog.debugLog(className, "generateUrlInfoListDetail", "", "","ScriptparsingData =" + urlTracker.getUrl());
            scriptUrlInfo.setFilePath(urlTracker.getScriptParsingData().getUnParsedPath());  //Actual bod file path

            scriptUrlInfo.setUrlFilePath(urlTracker.getScriptParsingData().getUrlForFile());
            try
            {
              scriptHashMap.setRootPath(urlTracker.getScriptParsingData().getUnParsedPath());
              scriptUrlInfo.setRootPath(scriptHashMap.getRootPath());
              scriptUrlInfo.setDumpPath(ScriptUtilsBean.getParsedPath(urlTracker.getScriptParsingData().getUnParsedPath(), true));

            } catch (Exception e)  {
              scriptUrlInfo.setRootPath("NA");
              scriptUrlInfo.setDumpPath(urlTracker.getScriptParsingData().getUnParsedPath());
              scriptLog.stackTraceLog(className, "generateUrlInfoListDetail", "", "","Exception in setting urlHost " + urlTracker.getUrl(), e);
            }

            // A redirected main URL sets the flag so that the URL it leads to is also handled as a
            // main document in the dump step below.
            if (j == 0 && scriptUrlInfo.getRedirectionDepth() != 0) {
              isMainUrlRedirected = 1;
            }

            if (getScriptBrowserSettings().isToSaveDump()) {

              // Example with dumps saved: main A redirects to B, then C is a stylesheet. A (j = 0)
              // takes the else branch and keeps the flag; B, with redirect depth 0 while the flag
              // is set, also takes it and clears the flag, so both get the main-document rewrite
              // unless they are images; C then comes here, where only text/css is handled.
              if(( j != 0) && ((scriptUrlInfo.getRedirectionDepth() != 0) ||  (isMainUrlRedirected == 0))) {
                if (scriptUrlInfo.getContentType().equals("text/css"))
                {
                  // A missing dump file is created with a placeholder body instead of being
                  // rewritten.
                  if (!new File(getDumpPath() + File.separator + urlTracker.getScriptParsingData().getParsedPath() + "/" + urlTracker.getScriptParsingData().getParsedFileName()).exists() ){
                    scriptLog.debugLog(className, "generateUrlInfoListDetail", "", "","Css url dump file is not existing. Dump file Name = " + urlTracker.getScriptParsingData().getParsedFileName());
                    rptUtilsBean.addDumpDirs(getDumpPath() + File.separator + urlTracker.getScriptParsingData().getParsedPath(), urlTracker.getScriptParsingData().getParsedFileName(), "Can not get data".getBytes(), "");
                  } else {
                    scriptLog.debugLog(className, "generateUrlInfoListDetail","", "", "UrlTracker.scriptParsingData.getParsedPath()=" + urlTracker.getScriptParsingData().getParsedPath() + ", Utils.getDumpPath() = " + Utils.getDumpPath());
                    ScriptParseMainFile pmf = new ScriptParseMainFile(getDumpPath() + File.separator + urlTracker.getScriptParsingData().getParsedPath(),
                            urlTracker.getScriptParsingData().getParsedFileName(), scriptUrlInfo.getHost(), urlTracker.getScriptParsingData().getUnParsedPath(), scriptUrlInfo.getRootPath());
                    pmf.updateCssUrlInEmbeddedURLDumpFile();
                  }
                }
              } else {
                if (scriptUrlInfo.getRedirectionDepth() == 0 && isMainUrlRedirected != 0) {
                  isMainUrlRedirected = 0;
                }
                // Images are not rewritten; other main documents get their embedded URLs updated,
                // or a placeholder when the dump file is missing.
                if (!(scriptUrlInfo.getContentType().equals("image/png") ||
                         scriptUrlInfo.getContentType().equals("image/gif") ||
                         scriptUrlInfo.getContentType().equals("image/jpeg"))) {

                  if (!new File(getDumpPath() + File.separator + urlTracker.getScriptParsingData().getParsedPath() + "/" + urlTracker.getScriptParsingData().getParsedFileName()).exists() ) {
                    scriptLog.debugLog(className, "generateUrlInfoListDetail", "", "","Main url dump file is not existing. Dump file Name = " + urlTracker.getScriptParsingData().getParsedFileName());
                    rptUtilsBean.addDumpDirs(getDumpPath() + File.separator + urlTracker.getScriptParsingData().getParsedPath(), urlTracker.getScriptParsingData().getParsedFileName(), "Can not get data".getBytes(), "");
                  } else {
                    scriptLog.debugLog(className, "generateUrlInfoListDetail", "", "", "UrlTracker.scriptParsingData.getParsedPath()=" + urlTracker.getScriptParsingData().getParsedPath() + ", Utils.getDumpPath() = " + Utils.getDumpPath());
                    ScriptParseMainFile pmf = new ScriptParseMainFile(getDumpPath() + File.separator + urlTracker.getScriptParsingData().getParsedPath(),
                          urlTracker.getScriptParsingData().getParsedFileName(), hostStr.trim(), urlTracker.getScriptParsingData().getUnParsedPath(), scriptUrlInfo.getRootPath());

                    pmf.updateUrlOfEmbeddedUrlsOfMainURLDumpFile();
                  }

                }

              }
            }
          } else {

            scriptLog.debugLog(className, "generateUrlInfoListDetail", "", "","Setting url info object =" + urlTracker.getUrl());
            scriptUrlInfo.setFilePath(url.getFile().substring(0, url.getFile().lastIndexOf("/") + 1));
            scriptUrlInfo.setUrlFilePath(filterPath(urlTracker.getUrl()) + getFileName(urlTracker.getUrl()));
            String dumpPathStr = filterPath(urlTracker.getUrl());
            // The host is cut from the start of the folder: "h/a/b/" with host "h" gives "/a/b/".
            dumpPathStr = dumpPathStr.substring(scriptUrlInfo.getHost().trim().length());
            scriptUrlInfo.setDumpPath(dumpPathStr);
          }

          // Future1 and Future2 carry the tracker's start and end times as text.
          scriptUrlInfo.setFuture1(Double.toString(urlTracker.getStartTime()));
          scriptUrlInfo.setFuture2(Double.toString(urlTracker.getEndTime()));

          // The number passed is the entry's 1-based position in the file.
          vecForUrlInfo.add(scriptUrlInfo.toString(vecForUrlInfo.size() + 1));

          if (eventOrClicksList != null) {
            List list = eventOrClicksList;
            List tempList = new ArrayList();
            if(list.size() > 0) {
              for (int k = 0; k < list.size(); k++) {
                AbstractElement jIxrorioClick = (AbstractElement) list.get(k);
                if(getScriptBrowserSettings().getNSRecordingEngineType().equals("Mozilla")){
                  if ((jIxrorioClick.getHref()).equals(urlTracker.getUrl())) {
                    tempList.add(jIxrorioClick);
                  }
                }
                else {
                    try {
                    if(((jIxrorioClick.getHref()).split("\\?")[0]).equals((urlTracker.getUrl()).split("\\?")[0])) {
                      tempList.add(jIxrorioClick);
                    }
                  }
                  catch(Exception e){
                    // clicks without a usable href are skipped
                  }

                }
              }
              // Removing matched clicks from the caller's list keeps a later URL, on any page,
              // from claiming them again.
              list.removeAll(tempList);
            }
            List clickUrlInfos = null;
            if (tempList.size() != 0) {
              clickUrlInfos = createUrlInfoListForClickEvents(currentPage, tempList);
            }

            if (clickUrlInfos != null) {
              for (int k = 0; k < clickUrlInfos.size(); k++) {
                ScriptUrlInfo eventInfo = (ScriptUrlInfo)clickUrlInfos.get(k);
                vecForUrlInfo.add(eventInfo.toString(vecForUrlInfo.size() + 1));
              }
            }
          }
        }
      }
      ScriptUrlBean.writeToFile( recDir + File.separator + "dump" + File.separator + getFlowName() + "/url_info.list", vecForUrlInfo);
    } catch (Exception e) {
      scriptLog.stackTraceLog(className, "generateUrlInfoListDetail", "", "","Exception in creating url_info.list file " , e);
    }
  }

  /**
   * Builds url info entries for the given click events.
   * @param currentPage page the clicks belong to
   * @param onlyClickObj click events
   * @return Vector of ScriptUrlInfo
   */
  public static Vector createUrlInfoListForClickEvents(String currentPage, List<AbstractElement> onlyClickObj) {
    scriptLog.debugLog(className, "createUrlInfoListForClickEvents", "", "","method called");
    Vector vecForUrlInfo1 = new Vector();
    try {
      // Each click becomes one entry with its encoded href, page, step name as click API name, and
      // folder paths from the href's directory. A click whose href does not parse ends the loop
      // through the outer catch, which returns the entries made so far.
      for (int i = 0; i < onlyClickObj.size(); i++) {
        AbstractElement jIxrorioClickObj = onlyClickObj.get(i);
        URL url1 = null;
        try {
          url1 = new URL(jIxrorioClickObj.getHref());
          scriptLog.debugLog(className, "createUrlInfoListForClickEvents", "", "","URL = " + url1);

        } catch (MalformedURLException e) {
          scriptLog.stackTraceLog(className, "createUrlInfoListForClickEvents", "","", "Exception in creating the url", e);
        }
        scriptHashMap.setRootPath(url1.getFile().substring(0, url1.getFile().lastIndexOf("/") + 1));

        ScriptUrlInfo scriptInfo = new ScriptUrlInfo();
        scriptInfo.setRootPath(scriptHashMap.getRootPath());
        scriptInfo.setUrl(rptUtilsBean.encode(jIxrorioClickObj.getHref()));
        scriptInfo.setPageName(currentPage);
        scriptInfo.setClickAPIName(jIxrorioClickObj.getStepName());
        scriptInfo.setFilePath(url1.getFile().substring(0, url1.getFile().lastIndexOf("/") + 1));

        scriptInfo.setDumpPath(url1.getFile().substring(0, url1.getFile().lastIndexOf("/") + 1));
        if ( url1.getPort() < 0 ) {
          scriptInfo.setHost(url1.getHost().trim());
        } else {
          scriptInfo.setHost(url1.getHost().trim() + ":" + url1.getPort());
        }
        scriptInfo.setUrlFilePath(filterPath(jIxrorioClickObj.getHref()) + getFileName(jIxrorioClickObj.getHref()));

        String imageFile = jIxrorioClickObj.getImageFile();
        if(imageFile != null) {
          scriptInfo.setSnapShotClickAction(imageFile);
        }
        vecForUrlInfo1.add(scriptInfo);

      }
      return vecForUrlInfo1;
    } catch (Exception e) {
      scriptLog.stackTraceLog(className, "createUrlInfoListForClickEvents", "", "","Exception in creating url_info.list file " , e);
    }
    return vecForUrlInfo1;
  }


  /**
   * Milliseconds to seconds with at most three decimals and no trailing zeros: 1500 gives "1.5",
   * 1234.5678 gives "1.235", 0 gives "0". The decimal separator is a point in any locale.
   */
  public static String convertToSecond(double time) {
    scriptLog.debugLog(className, "convertToSecond method called","", "","time = " + time);

    DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
    return df.format(time / 1000);
  }

  /**
   * Same rounding as convertToSecond without the division: 2.34567 gives "2.346", and 3.0 gives
   * "3".
   */
  public static String formatDouble(double time) {
    scriptLog.debugLog(className, "convertToSecond method called","", "","time = " + time);

    DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
    return df.format(time);
  }

  public static String checkUrlFormat(String urlStr){
    try {
      if(urlStr != null) {
        if (urlStr.equals("about:blank")) {
          return urlStr;
        }
      }
      if(!(urlStr.startsWith("http") || urlStr.startsWith("https"))) {
        String str = urlStr.substring(urlStr.lastIndexOf("://"));
        urlStr = "http" + str;
      }
    } catch (Exception e) {
      // the string is returned unchanged
    }
    return urlStr;

  }

  /**
   * Writes a browser snapshot to a PNG file on whatever thread runs it; getScreenShot starts it on
   * a thread of its own.
   */
  public static class ScreenShot implements Runnable
  {
    Object browser;
    String imageFile;
    String url;

    public ScreenShot( Object browser, String imageFile, String url )
    {
      this.browser   = browser;
      this.imageFile = imageFile;
      this.url = url;
    }

    public void run()
    {
      BufferedImage image = null;

      try{
      // Only IOException is caught, so an unsupported browser object or any runtime failure ends
      // the thread without writing the file.
      if(this.browser instanceof Browser){
       image = (BufferedImage)((Browser)this.browser).toImage(true);
      } else if(this.browser instanceof com.teamdev.jxbrowser.browser.Browser){
        // The Chromium image is the browser's current bitmap.
        image = BitmapImage.toToolkit(((com.teamdev.jxbrowser.browser.Browser)this.browser).bitmap());
      }
      ImageIO.write(image, "PNG", new File(imageFile));
      } catch( java.io.IOException e ) {
        scriptLog.stackTraceLog(className, "getScreenShot", "", "", "Exception in getting snapshot for url = " + url, e);
      }
    }
  }

  //Divide Map for Splitting according to Header and Method

  public static Map<String, List<URLTracker>> modifyMapForSplit(Map<String, List<URLTracker>> map) {

    // Sets think times first, then rebuilds the page map: each page keeps its first tracker, and
    // any later tracker marked for splitting, unless filtered, closes the current page and starts
    // a new one named after its URL, which takes the trackers that follow. Page P with [A, B split
    // for POST, C] becomes P:[A] and <name of B>:[B, C]. pageName is replaced with the new order.
    // Any exception is logged and gives null.
    try{
      scriptLog.debugLog(className,"modifyMapForSplit", "", "", "Method called.");
      scriptLog.debugLog(className,"modifyMapForSplit", "", "", "Before Modify URL Map Size :" + map.size());
      Map<String, List<URLTracker>> newMap = new HashMap<String, List<URLTracker>> ();
      List<String> pageNameList = new ArrayList<String> ();

      recStatus = new StringBuffer();

      // Think times must exist before splitting, because the split code moves each page's think
      // time from its first tracker to the new page.
      modifyMapForThinkTime(map);
      for (int i = 0 ; i < map.size(); i++) {
        String  tempPageName = pageName.get(i);
        List<URLTracker> listOfurls =  map.get(tempPageName);
        List<URLTracker> listOfSplittedUrl = new ArrayList<URLTracker>();

        for (int j = 0; j < listOfurls.size(); j++) {
          URLTracker url = listOfurls.get(j);
          // The first tracker of each page always stays on it.
          if (j == 0) {
            listOfSplittedUrl.add(url);
          }
          else {

            /**
             * Check if we have to split Page
             *  */
            if (url.getAutoSplit() != URLTracker.NO_SPLIT)
            {
            	scriptLog.debugLog(className, "modifyMapForSplit", "", "","url = " + url.getUrl());
            // For splits other than user events, the page's first tracker is marked as followed by
            // a split, takes the new URL's before-action snapshot (unless "NA") as its
            // after-action snapshot, and hands its think time to the new page's first tracker.
            if(url.getAutoSplit() != URLTracker.AUTO_SPLIT_FOR_USER_EVENT) // this is not user event split, then set next split flag
            {	
            listOfSplittedUrl.get(0).setNextSplitted(true);
            if(!url.getSnapshotImageBeforeAction().equals("NA")) {
              listOfSplittedUrl.get(0).setSnapshotImageAfterAction(url.getSnapshotImageBeforeAction());
            }
            url.setPageThinkTime(listOfSplittedUrl.get(0).getPageThinkTime());
            }
            
            // For user-event splits, a missing before-action snapshot comes from the page's
            // after-action one when pre-snapshots are enabled, then a missing after-action one
            // from the before-action one. The old page's think time becomes the new URL's start
            // (its end when start is 0) minus the last kept tracker's end (its start when end is
            // 0): end 12.0 and start 15.5 give 3.5.
            if(url.getAutoSplit() == URLTracker.AUTO_SPLIT_FOR_USER_EVENT)
              {
          	  if(url.getSnapshotImageBeforeAction().equals("NA") && getScriptBrowserSettings().isEnablePreSnapshot()){
              url.setSnapshotImageBeforeAction(listOfSplittedUrl.get(0).getSnapshotImageAfterAction());
            }
              if (url.getSnapshotImageAfterAction().equals("NA")) {
                 url.setSnapshotImageAfterAction(url.getSnapshotImageBeforeAction());
              }
              
              
            double startTime1 = 0 ,   endTime1 = 0;
            if(url.getStartTime() !=0)
              startTime1 = url.getStartTime();
            else startTime1 = url.getEndTime();
            
            if(listOfSplittedUrl.get(listOfSplittedUrl.size() - 1).getEndTime() !=0)
              endTime1 =  listOfSplittedUrl.get(listOfSplittedUrl.size() - 1).getEndTime();
            else endTime1 =  listOfSplittedUrl.get(listOfSplittedUrl.size() - 1).getStartTime();
            
            url.setPageThinkTime(listOfSplittedUrl.get(0).getPageThinkTime());
            listOfSplittedUrl.get(0).setPageThinkTime(startTime1 - endTime1);
              }
              // filtered urls stay on the current page
              if(isFiltered(url.getUrl())){
                listOfSplittedUrl.add(url);
                continue;
              }
              // isSplit runs here for the comment and recStatus line it writes; the page is split
              // whatever it returns.
              if (url.getAutoSplit() == URLTracker.AUTO_SPLIT_FOR_HEADER_METHOD){
                isSplit(url, tempPageName);

              } else if (url.getAutoSplit() == URLTracker.AUTO_SPLIT_FOR_TIME){
                // The comment starts with a blank line when transactions are added.
                url.setComments((scriptBrowserSettings.isAddTransaction()?"\n":"") +ScriptFlowUtils.appendIndent() + "//Page Auto splitted for time = " + scriptBrowserSettings.getPageSplitLimit() + "\n");
                recStatus.append("Page " + tempPageName + " is splitted for time = " + scriptBrowserSettings.getPageSplitLimit() + "\n");

              } else if (url.getAutoSplit() == URLTracker.AUTO_SPLIT_FOR_URL_TYPE) {
                url.setComments((scriptBrowserSettings.isAddTransaction()?"\n":"") +ScriptFlowUtils.appendIndent() + "//Page Auto splitted for application/json type" + "\n");
                recStatus.append("Page " + tempPageName + " is splitted for application/json type" + "\n");

              }

              // close the current page and start a new one with this url
              pageNameList.add(tempPageName);
              scriptLog.debugLog(className, "modifyMapForSplit", "", "","pageName " + tempPageName + "index" + (pageNameList.size()-1) + "listOfSplittedUrl size" + listOfSplittedUrl.size());
              newMap.put(tempPageName, listOfSplittedUrl);

              // The new page is named from its first URL by scriptHashMap.
              tempPageName = scriptHashMap.getPageFromURL(url.getUrl());

              listOfSplittedUrl = new ArrayList<URLTracker>();

              listOfSplittedUrl.add(url);
            } else {
              listOfSplittedUrl.add(url);
            }
          }
        }
        // The last open page of each original page is stored once its trackers run out.
        pageNameList.add(tempPageName);
        newMap.put(tempPageName, listOfSplittedUrl);
      }
      // Later readers of pageName see the order after splitting.
      pageName = pageNameList;
      scriptLog.debugLog(className,"modifyMapForSplit", "", "", "After Modify URL Map Size :" + newMap.size());
      return newMap;
     }
    catch(Exception e){
      scriptLog.stackTraceLog(className, "modifyMapForSplit", "", "","Exception in modifying url list for splitting",e);
     }
    return null;
  }

  /**
   * Variable Think time page Wise
   *  */
  public static void modifyMapForThinkTime(Map<String, List<URLTracker>> map) {

    try{
     scriptLog.debugLog(className, "modifyMapForThinkTime", "", "", "Method called.");
     // For each pair of adjacent pages, the earlier page's first tracker gets as think time the
     // earlier page's last non-zero end (or its last tracker's start when there is none) minus the
     // next page's first start: end 12.0 and start 15.5 give -3.5. The last page is measured
     // against the stop time relative to the recording start. A failure part way is logged and
     // leaves the pages before it set.
     for (int i = 1 ; i < map.size(); i++) {
       List<URLTracker> prevPageUrlList = map.get(pageName.get(i-1));
       List<URLTracker> curPageUrlList = map.get(pageName.get(i));

       URLTracker prevPageLastUrl = prevPageUrlList.get(prevPageUrlList.size() - 1);
       URLTracker curPageFirstUrl = curPageUrlList.get(0);

       double thinkStartTime = getEndTime(prevPageUrlList,prevPageUrlList.size() - 1);
       double thinkEndTime   = curPageFirstUrl.getStartTime();

       if(thinkStartTime == 0){
         thinkStartTime = prevPageLastUrl.getStartTime();
         scriptLog.debugLog(className, "modifyMapForThinkTime", "", "", "thinkStart time is zero. Hence reinitializing it with URL start time=" + thinkStartTime);
       }
       prevPageUrlList.get(0).setPageThinkTime(thinkStartTime-thinkEndTime);
     }

     String lastPageName = pageName.get(pageName.size() - 1);

     List<URLTracker> prevPageUrlList = map.get(lastPageName);
     double thinkStartTime = getEndTime(prevPageUrlList,prevPageUrlList.size() - 1);
     double thinkEndTime   = getRelativeTimeFromStart(getStopRecordTime());

     scriptLog.debugLog(className, "modifyMapForThinkTime", "", "","Modifying url list for last page=" + lastPageName + ", startThink=" + thinkStartTime + ", endThink=" + thinkEndTime);
     prevPageUrlList.get(0).setPageThinkTime(thinkStartTime-thinkEndTime);
    }
    catch(Exception e){
      scriptLog.stackTraceLog(className, "modifyMapForThinkTime", "", "","Exception in modifying url list for thinktime", e);

    }
  }


  /**
   * True when the settings ask for it and the request headers contain "XMLHttpRequest", or the
   * method is POST, PUT, DELETE or HEAD with that method's setting on. Given a page name it also
   * writes the split comment on the url and a line in recStatus; with a null page name it only
   * computes the answer.
   */
  public static boolean isSplit(URLTracker url, String pageName) {

    scriptLog.debugLog(className,"isSplit","","","Method called.");

    boolean ajaxFlag = false;
    boolean postFlag = false;
    boolean putFlag = false;
    boolean deleteFlag = false;
    boolean headFlag = false;
    boolean result = false;

    if(pageName != null && url != null)
    {
      if(url.getRequestHeaders() != null)
      {
        ajaxFlag = Utils.getScriptBrowserSettings().isSplitForHeader() && url.getRequestHeaders().contains("XMLHttpRequest");
        result = result || ajaxFlag;

         if(ajaxFlag) {
              url.setComments((scriptBrowserSettings.isAddTransaction() ? "\n":"") + ScriptFlowUtils.appendIndent() + "//Page Auto splitted for Ajax Header = XMLHttpRequest" + "\n");
              recStatus.append("Page " + pageName + " is splitted for Header = XMLHttpRequest\n");
         }
        scriptLog.debugLog(className,"isSplit","","","Splitting for Ajax Header = " + result);
      }

      if(url.getRequestMethod() != null)
      {
        postFlag = Utils.getScriptBrowserSettings().isSplitForPost() && url.getRequestMethod().equalsIgnoreCase("POST");
        putFlag = Utils.getScriptBrowserSettings().isSplitForPut() && url.getRequestMethod().equalsIgnoreCase("PUT");
        deleteFlag = Utils.getScriptBrowserSettings().isSplitForDelete() && url.getRequestMethod().equalsIgnoreCase("DELETE");
        headFlag =  Utils.getScriptBrowserSettings().isSplitForHead() && url.getRequestMethod().equalsIgnoreCase("HEAD");

        result = result || postFlag || putFlag || deleteFlag || headFlag;
        
        if(postFlag || putFlag || deleteFlag || headFlag){
          url.setComments((scriptBrowserSettings.isAddTransaction() ? "\n":"") + ScriptFlowUtils.appendIndent() + "//Page Auto splitted for Method = " + url.getRequestMethod().toUpperCase() + "\n");
          recStatus.append("Page " + pageName + " is splitted for Method = " + url.getRequestMethod().toUpperCase() + "\n");
        }
        scriptLog.debugLog(className,"isSplit","","","Splitting for method " + url.getRequestMethod() + " = " + result);
      }
    }
    else if(url != null)
    {
      if(url.getRequestHeaders() != null)
      {
        ajaxFlag = Utils.getScriptBrowserSettings().isSplitForHeader() && url.getRequestHeaders().contains("XMLHttpRequest");
        result = result || ajaxFlag;
        scriptLog.debugLog(className,"isSplit","","","Splitting for Ajax Header = " + result);
      }

      if(url.getRequestMethod() != null)
      {
        postFlag = Utils.getScriptBrowserSettings().isSplitForPost() && url.getRequestMethod().equalsIgnoreCase("POST");
        putFlag = Utils.getScriptBrowserSettings().isSplitForPut() && url.getRequestMethod().equalsIgnoreCase("PUT");
        deleteFlag = Utils.getScriptBrowserSettings().isSplitForDelete() && url.getRequestMethod().equalsIgnoreCase("DELETE");
        headFlag =  Utils.getScriptBrowserSettings().isSplitForHead() && url.getRequestMethod().equalsIgnoreCase("HEAD");

        result = result || postFlag || putFlag || deleteFlag || headFlag;
        scriptLog.debugLog(className,"isSplit","","","Splitting for method " + url.getRequestMethod() + " = " + result);
      }


    }

    scriptLog.debugLog(className,"isSplit","","","result = " + result);
    return result;
  }

  /**
   * Checks whether the gap between the previous end time and the url start time
   * reaches the page split limit.
   */
  public static boolean isSplitForTimeDiff(URLTracker url, Double previousEndTime, String pageName) {

    scriptLog.debugLog(className,"isSplitForTimeDiff","","","Method called.");
    boolean result = false;

    // True only when the limit is not 0 and both times are positive: limit 5, previous end 10.0
    // and start 16.0 give a gap of 6, so the page splits.
    if(url != null && previousEndTime > 0 && url.getStartTime() > 0)
    {
      // Current URL start time and Previous Page end time difference should be at least the set time
      boolean timeFlag = (scriptBrowserSettings.getPageSplitLimit() == 0) ? false : (scriptBrowserSettings.getPageSplitLimit() <= (url.getStartTime() - previousEndTime));
      scriptLog.debugLog(className,"isSplit","","","Splitting for time " + (url.getStartTime() - previousEndTime) + " = " + result);
      result = result || timeFlag;
    }
    scriptLog.debugLog(className,"isSplit","","","result = " + result);
    return result;
  }


  /**
   * Checks whether the url is a json request or response.
   */
  public static boolean isSplitForURLType(URLTracker url, String pageName) {

    scriptLog.debugLog(className,"isSplitForURLType","","","Method called.");
    boolean result = false;
    boolean value = false;

    if (url != null)
    {
      if(url.getRequestHeaders() != null)
      {
        value = scriptBrowserSettings.isSplitForURLType() && (url.getRequestHeaders().contains("application/json") || url.getRequestHeaders().contains("application/jsonrequest"));
        scriptLog.debugLog(className,"isSplitForURLType","","","value = " + value);
        result = result || value;

        if(result)
        {
          return result;
        }
      }

      if(url.getResponseHeader() != null)
      {
        value = scriptBrowserSettings.isSplitForURLType() && (url.getResponseHeader().contains("application/json") || url.getResponseHeader().contains("application/jsonrequest"));
        scriptLog.debugLog(className,"isSplitForURLType","","","value = " + value);
        result = result || value;

        if(result)
        {
          return result;
        }
      }

      if(url.getUrl().contains("?"))
      {
        String urlWithoutQuery = url.getUrl().substring(0, url.getUrl().indexOf('?'));
        value = scriptBrowserSettings.isSplitForURLType() && urlWithoutQuery.endsWith(".json");
        scriptLog.debugLog(className,"isSplitForURLType","","","value = " + value);
        result = result || value;
      }
      else
      {
        value = scriptBrowserSettings.isSplitForURLType() && url.getUrl().endsWith(".json");
        scriptLog.debugLog(className,"isSplitForURLType","","","value = " + value);
        result = result || value;
      }

    }

    scriptLog.debugLog(className,"isSplit","","","isSplitForURLType = " + result);
    return result;
  }

  /**
   * Walks backwards from index until it finds a url with a non-zero end time. When none exists,
   * the walk runs past the front; the IndexOutOfBoundsException that raises is caught and
   * gives 0.
   */
  private static double getEndTime(final List<URLTracker> urlList,final int index){

    try {
        // Ends [3.0, 0, 0] with index 2 give 3.0.
        URLTracker url = urlList.get(index);
        if(url.getEndTime() != 0){
          return url.getEndTime();
        }
        else {
          return getEndTime(urlList, index-1);
        }
    } catch (IndexOutOfBoundsException e)
    {
      scriptLog.stackTraceLog(className, "getEndTime", "", "", "Exception in getting end Time for url list for given index",e);
      return 0;
    }
  }

  public static long getStopRecordTime() {
    return stopRecordTime;
  }
  public static void setStopRecordTime(long aStopRecordTime) {
    stopRecordTime = aStopRecordTime;
  }
  
  public static long getStartRecordTime() {
    return startRecordTime;
  }
  public static void setStartRecordTime(long aStartRecordTime) {
	  startRecordTime = aStartRecordTime;
  }

  /**
   * Converts an epoch-millisecond time to seconds since recording start with three decimals: start
   * 1000 and time 2534 give 1.534. A time of 0 stays 0, and before setStartRecordTime the result
   * is seconds since the epoch.
   */
  public static double getRelativeTimeFromStart(long timeInMilliSec) {
    scriptLog.debugLog(className, "getRelativeTimeWithRespectOfStartRecordingTime", "", "", "Method called.time stamp = " + timeInMilliSec);
    if(timeInMilliSec == 0) return 0;
    return Double.parseDouble(Utils.convertToSecond((timeInMilliSec - getStartRecordTime())));
  }

  /**
   * The page's last tracker end, else its start, else the nearest earlier non-zero end. A null or
   * empty map gives 0; a page missing from the map throws.
   */
  public static double getTimeStampForPage(Map<String, List<URLTracker>> newMap, String tempPageName) {
    scriptLog.debugLog(className, "getTimeStampForPage", "", "", "Method called.");
    if (newMap == null || newMap.size() <= 0) return 0;

    List<URLTracker> pageUrlList = newMap.get(tempPageName);
    URLTracker lastUrl = pageUrlList.get(pageUrlList.size() - 1);

    return  lastUrl.getEndTime() != 0 ? lastUrl.getEndTime() : (lastUrl.getStartTime() != 0 ? lastUrl.getStartTime() :getEndTime(pageUrlList,pageUrlList.size() - 2));
  }

  public static long getTimeStampForPageInLong(Map<String, List<URLTracker>> newMap, String tempPageName) {

    try{

      scriptLog.debugLog(className, "getTimeStampForPage", "", "", "Method called.");
      if (newMap == null || newMap.size() <= 0) return 0;

      List<URLTracker> pageUrlList = newMap.get(tempPageName);
      // The page's first url: its end time, or its start time when the end is 0. Any failure,
      // including a missing page, gives 0.
      URLTracker firstUrl = pageUrlList.get(0);

      return  firstUrl.getEndTimeInLong() !=0?firstUrl.getEndTimeInLong() :firstUrl.getStartTimeInLong();
    }catch(Exception e){
      scriptLog.stackTraceLog(className, "getTimeStampForPageInLong", "", "", "Exception occurs in page -" + tempPageName,e);
    }

    return 0;
  }



 /**
  * True when any configured filter, turned into a regex by getRegexStr, matches the whole url
  * ignoring case. Patterns are compiled on each call, and an empty filter list gives false.
  */
 public static boolean isFiltered(String urlString){

    return getScriptBrowserSettings().getFilteredUrls().parallelStream().anyMatch(a -> {return Pattern.compile(ScriptUtilsBean.getRegexStr(a), Pattern.CASE_INSENSITIVE).matcher(urlString).matches();});

 }

  /**
   * True when any of the regexes matches the whole value, ignoring case.
   */
  public static boolean match_regex_list(List<String> regexList, String value) {
    // An invalid pattern throws PatternSyntaxException out of the call; an empty list gives false.
    return regexList.parallelStream().anyMatch(a -> {return Pattern.compile(a, Pattern.CASE_INSENSITIVE).matcher(value).matches();});
  }



  /**
   * Appends the trackers filed under currentPage to the last page's list in clickUrlMapFinal.
   * Nothing happens when currentPage has none; a missing final list raises NullPointerException,
   * which is logged.
   */
  public static void addLastPageLeftUrlsToInlineUrlsOfLastPage() {
    scriptLog.debugLog(className, "addLastPageLeftUrlsToInlineUrlsOfLastPage", "", "","Method called.");
    List eventList = null;
    try{
      eventList = clickUrlMap.get(getCurrentPage());
      if (eventList != null && eventList.size() > 0 ){
        List temFinalList = clickUrlMapFinal.get(pageName.get(pageName.size() - 1));
        temFinalList.addAll(eventList);
        clickUrlMapFinal.put(pageName.get(pageName.size() - 1), temFinalList);
      }
 	} catch(ArrayIndexOutOfBoundsException e){
 		scriptLog.stackTraceLog(className, "addLastPageLeftUrlsToInlineUrlsOfLastPage", "", "", "Exception-", e);
 	} catch(NullPointerException e){
 		scriptLog.stackTraceLog(className, "addLastPageLeftUrlsToInlineUrlsOfLastPage", "", "", "Exception-", e);
 	}
 }

 public static String getXPath(com.teamdev.jxbrowser.dom.Element domElement){
   String idXPath = " ";
   if (null == domElement) {
     return null;
   } else {
     // idXPath stays a single space when the element has no id. The returned string then still
     // ends in "@@@@ ".
     if (!domElement.attributeValue("id").equals("")) {
       idXPath = "//*[@id=\\\"" + (domElement.attributeValue("id")) + "\\\"]";
     }
   }
   com.teamdev.jxbrowser.dom.Node currentNode     = null;
   Stack<com.teamdev.jxbrowser.dom.Node> stack    = new Stack();
   StringBuffer buffer  = new StringBuffer();
   StringBuffer buffer1  = new StringBuffer();
   stack.push(domElement);
   // Ancestors are stacked up to the document node, so popping starts at the root element.
   com.teamdev.jxbrowser.dom.Node parent = domElement.parent().orElse(null);
   while(null != parent && parent.type() != NodeType.DOCUMENT_NODE)
   {
       stack.push(parent);
       parent = parent.parent().orElse(null);
   }

   currentNode = null;
   while (!stack.isEmpty() && null != (currentNode = stack.pop()))
   {
       int id = 0;
       if (currentNode.type() == NodeType.ELEMENT_NODE)
       {
           if(buffer.length() == 0)
           {
             buffer.append(currentNode.nodeName());
             buffer1.append(currentNode.nodeName());
           }
           else
           {
             // A parent's id is written just before the child's step, so each id-bearing ancestor
             // marks a place where getMinimalQueryString can start; the last marker wins.
             com.teamdev.jxbrowser.dom.Element parentElement = (com.teamdev.jxbrowser.dom.Element) currentNode.parent().get();
             String idAttribute =  parentElement.attributeValue("id");
            if(idAttribute != null && !idAttribute.trim().equals("")){
              buffer1.append("[@id=\\\"" + idAttribute + "\\\"]" );
           }
           buffer.append("/");
           buffer.append(currentNode.nodeName());
           buffer1.append("/");
           buffer1.append(currentNode.nodeName());
           if(id == 0)
           {
             int brotherNodeIndex = 0;
             if (currentNode instanceof com.teamdev.jxbrowser.dom.Element ) {
               // Counts the element siblings with the same name up to and including the current
               // node, which is recognised by equality, so the page DOM is not touched. For
               // children div, span, div with the current node last, the index is 2.
               List<com.teamdev.jxbrowser.dom.Node> allNodes = currentNode.parent().get().children();
               for(com.teamdev.jxbrowser.dom.Node cNode : allNodes)
               {
                  if (!(cNode instanceof com.teamdev.jxbrowser.dom.Element)) {
                    continue;
                  }
                  if(cNode.type() == currentNode.type()
                      && cNode.nodeName().equalsIgnoreCase(currentNode.nodeName()))
                  {
                    ++brotherNodeIndex;
                  }
                  if (cNode.equals(currentNode)) {
                    break;
                  }
               }
               buffer.append("["+brotherNodeIndex+"]");
               buffer1.append("["+brotherNodeIndex+"]");
             }
           }
         }
       }
   }
   
   String moreXPath = getMinimalQueryString(buffer1);

   return buffer.toString() + moreXPath + "@@@@" + idXPath;
 }


 /**
  * Chromium form of getOrdinalValue. It searches the main frame's document and compares raw
  * attribute maps, so style, size, maxlength and border count here, unlike in the W3C form. Any
  * failure is printed and gives -1.
  */
 public static int getOrdinalValue(com.teamdev.jxbrowser.dom.Element domElement, com.teamdev.jxbrowser.browser.Browser browser)
 {
  try {
    scriptLog.debugLog(className, "getOrdinalValue", "", "", "method called.");
    List<com.teamdev.jxbrowser.dom.Element> allElements =  browser.mainFrame().get().document().get().documentElement().get().findElementsByTagName(domElement.nodeName());
    int counter = 0;
    com.teamdev.jxbrowser.dom.Element currentElementNode = null;
    Map<String, String> currentElementAttributes = null;
    Map<String, String> nodeAttributes = domElement.attributes();
    for (int i = 0; i < allElements.size(); i++) {
      currentElementNode = allElements.get(i);
      currentElementAttributes = currentElementNode.attributes();
      boolean attributesMatchFlag = compareAttributes(nodeAttributes, currentElementAttributes);
      boolean contentEqualsFlag = attributesMatchFlag && compareContent(domElement, nodeAttributes, currentElementNode, currentElementAttributes);

      if (attributesMatchFlag && contentEqualsFlag) {
        counter++;
        // Both paths include ancestor ids and sibling indexes, so equal strings identify the same
        // position.
        String pathString1 = getXPath(currentElementNode);
        String pathString2 = getXPath(domElement);
        if (pathString1.equals(pathString2)) {
          scriptLog.debugLog(className, "getOrdinalValue", "", "", "returning values=" + counter);
          return counter;
        }
      }
    }
    return -1;
   } catch (Exception ex) {
       ex.printStackTrace();
   }

   return -1;
 }

  /**
   * Makes the full xpath absolute: "html/body[1]/div[2]" becomes "/html/body[1]/div[2]".
   */
  public static String getProperXpath(String xpath) {
    return xpath.startsWith("/") ? xpath : "/" + xpath;
  }

  /**
   * Locates the frames around an element, outermost first: "$IFRAME1=<xpath> $IFRAME2=..." with
   * full xpaths, then " @@@@ " and the same tokens with the shortest xpath of each frame element.
   * Each frame element is its frame's window.frameElement, so the chain ends at a frame the page
   * may not reach. Gives "" for the main frame.
   */
  public static String getIframeXpath(com.teamdev.jxbrowser.browser.Browser browser, com.teamdev.jxbrowser.dom.Element element) {
    String full = "", minimal = "";
    try {
      List<String[]> levels = new ArrayList<String[]>();
      Frame frame = element.document().frame();
      // The walk goes from the element's frame outwards, and add(0, ...) puts the outermost frame
      // first.
      while (!frame.isMain()) {
        Object frameElement = frame.executeJavaScript("window.frameElement");
        if (!(frameElement instanceof com.teamdev.jxbrowser.dom.Element))
          break;
        levels.add(0, getXPath((com.teamdev.jxbrowser.dom.Element) frameElement).split("@@@@"));
        frame = ((com.teamdev.jxbrowser.dom.Element) frameElement).document().frame();
      }
      for (int i = 0; i < levels.size(); i++) {
        // The last non-empty part wins: the frame element's id path when it has an id, else the
        // id-anchored path, else the full one. A frame with no ids anywhere yields the parts
        // "html/body[1]/iframe[1] ", " " and " ", so the full path is used.
        String shortest = levels.get(i)[0].trim();
        for (String part : levels.get(i))
          if (!part.trim().equals(""))
            shortest = part.trim();
        full += " $IFRAME" + (i + 1) + "=" + levels.get(i)[0].trim();
        minimal += " $IFRAME" + (i + 1) + "=" + shortest;
      }
    } catch (Exception e) {
      scriptLog.stackTraceLog(className, "getIframeXpath", "", "", "Exception : ", e);
    }
    // With no frame levels both strings stay empty and the result is "".
    return full.equals("") ? "" : full.trim() + " @@@@ " + minimal.trim();
  }

  /**
   * Asks the page's CssSelectorGenerator for the element's selector, finding the element again by
   * its full xpath. Gives "" where the generator is absent (it is injected into the main frame
   * only) or on any failure; callers then use CSSPathUtil.
   */
  public static String generateCssPath(Frame frame, com.teamdev.jxbrowser.dom.Element element) {
    try {
      // The full xpath is placed inside single quotes in the script, with a leading "/" added by
      // getProperXpath.
      Object cssPath = frame.executeJavaScript("(function(){var e=document.evaluate('"
          + getProperXpath(getXPath(element).split("@@@@")[0].trim())
          + "',document,null,9,null).singleNodeValue;return e&&self.CssSelectorGenerator?CssSelectorGenerator.getCssSelector(e):'';})()");
      if (cssPath instanceof String)
        return (String) cssPath;
    } catch (Exception e) {
      scriptLog.stackTraceLog(className, "generateCssPath", "", "", "Exception : ", e);
    }
    return "";
  }

  /**
   * Renders the list as a JavaScript array literal, e.g. ["data-test","name"]; null gives [].
   */
  public static String formatArrayList(List<String> list) {
    StringBuilder array = new StringBuilder("[");
    if (list != null)
      for (String item : list)
        array.append(array.length() > 1 ? "," : "").append('"').append(item.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
    return array.append("]").toString();
  }

  /**
   * URL-encodes one form key or value in UTF-8.
   */
  public static String getEncodedStr(String str) {
    // Spaces become "+" and reserved characters are percent-encoded: "a b&c" gives "a+b%26c".
    return URLEncoder.encode(str, StandardCharsets.UTF_8);
  }

  /**
   * Records scrolling in a frame when the settings ask for it and the protocol is
   * WebClickAndScript. A frame whose window already has scrollListenerObj (the main frame's
   * injected handler) is left alone, so a scroll gives one step. The page reports the position
   * 100 ms after scrolling stops; a subframe also passes its root element for the iframe xpath.
   */
  public static void addScrollEvtInHTML(com.teamdev.jxbrowser.browser.Browser browser, Frame frame, JsObject window) {
    if (!getScriptBrowserSettings().isRecordScrollEvent() || !getProtocol().contains("WebClickAndScript") || window.hasProperty("scrollListenerObj"))
      return;
    // The handler object is installed before the script so it exists when the first scroll fires;
    // with the hasProperty check above, repeated calls on one window add a single listener.
    window.putProperty("scrollListenerObj", new ChromeScrollEventListener(browser));
    frame.executeJavaScript("var cavScrollTimeout;window.addEventListener('scroll',function(evt){clearTimeout(cavScrollTimeout);"
        + "cavScrollTimeout=setTimeout(function(){scrollListenerObj.handleEvent(evt,window.pageXOffset,window.pageYOffset,"
        + "window===window.top?null:document.documentElement);},100);});");
  }

  /**
   * Tells a DomInsertJSCallback when nodes are added to the frame's document, which turns the
   * last hovered element into a mouse hover step.
   */
  public static void addDomInsertEvtInHTML(com.teamdev.jxbrowser.browser.Browser browser, Frame frame, JsObject window) {
    // Only the first record with added nodes in each batch is reported, so there is at most one
    // callback per batch of mutations.
    window.putProperty("domInsertCallback", new DomInsertJSCallback(browser));
    frame.executeJavaScript("new MutationObserver(function(records){for(var i=0;i<records.length;i++)if(records[i].addedNodes.length>0)"
        + "{domInsertCallback.onDomAdd(records[i]);break;}}).observe(document,{childList:true,subtree:true});");
  }

  /**
   * Stores the custom transaction with both times in seconds since recording start. customTrxList
   * must exist, which initializeLists ensures only when transactions are not added.
   */
  public static void setCustomTransactionName(long startTime, String name, long endTime)
  {
    scriptLog.debugLog(className, "setAddTransactionName", "", "","method called.");
      CustomTransaction custTxn = new CustomTransaction(Utils.getRelativeTimeFromStart(startTime),Utils.getRelativeTimeFromStart(endTime), name);
      scriptLog.debugLog(className, "setAddTransactionName", "", "","Given Name : " + name + ", Time : " +  custTxn.getStartTime());
      customTrxList.add(custTxn);
  }
}
