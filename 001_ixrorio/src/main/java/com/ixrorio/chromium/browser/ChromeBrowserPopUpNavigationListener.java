/*
 * Watches navigation in a pop-up browser so that, once a page loads, DOM event listeners are
 * attached to it and page bookkeeping in Utils is updated. The constructor chooses one of three
 * listener sets from Utils.getProtocol(), and addLoadListeners must then be called to subscribe
 * the handlers. When a main-frame navigation starts, the requests recorded for the current page
 * are split between the last page and the new one. When it finishes, the listeners are attached on
 * a single-thread executor while the calling thread resolves the new page name and moves the
 * recorded requests into Utils.clickUrlMapFinal. The page names are kept in static fields of
 * ChromeBrowserNavigationListener, which this class shares.
 */
package com.ixrorio.chromium.browser;

import com.ixrorio.browser.URLTracker;
import com.ixrorio.browser.Utils;
import com.ixrorio.chromium.util.ChromeUtils;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationStarted;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.swing.JFrame;

public class ChromeBrowserPopUpNavigationListener
{
  private String className = "ChromeBrowserPopUpNavigationListener";
  private Browser browser;
  private ChromeUtils chromeUtils;
  private boolean browserElementAdded = false;

  private ChromeClickListener clickListener;
  private ChromeFormSubmitListener chromeFormSubmitListener;
  private ChromeIxrorioChangeListener chromeIxrorioChangeListener;
  private ChromeIxrorioKeyDownListener chromeIxrorioKeyDownListener;
  private ChromeIxrorioMouseDownListener chromeIxrorioMouseDownListener;
  private ChromeCClickListener chromeCClickListener;
  private ChromeRDTListener rdtListener;
  private ChromeRDTChangeListener rdtChangeListener;
  private ChromeRDTKeyEvtListener rdtKeyEvtListener;
  /**
   * A single worker thread, shared with the listeners, so DOM work queued by onFrameLoadFinished
   * and onFinishLoadingFrame runs one task at a time, in the order it was submitted.
   */
  ExecutorService browserExecutor = java.util.concurrent.Executors.newFixedThreadPool(1);
  private ChromeDoubleClickListener doubleClickListener;
  private ChromeMouseHoverListener chromeMouseHoverListener;
  private ChromeBlurEventListener chromeBlurEventListener;

  public ChromeBrowserPopUpNavigationListener(Browser browser, JFrame jFrame) {
    Utils.scriptLog.debugLog(className, "ChromeBrowserPopUpNavigationListener", "", "", "Constructor Called.");
    this.browser = browser;
    chromeUtils = ChromeUtils.getChromeUtils();
    // Only one branch runs, so the non-null fields later show the mode: clickListener means
    // ClickAndScript (matched with contains), rdtListener means an exact RDT match, and any other
    // protocol gets only chromeCClickListener.
    if ((Utils.getProtocol().contains("ClickAndScript")) ) {
      clickListener = new ChromeClickListener(browser, browserExecutor); // PopUp
      chromeFormSubmitListener = new ChromeFormSubmitListener(browser);
      chromeIxrorioChangeListener = new ChromeIxrorioChangeListener(browser, browserExecutor);
      chromeIxrorioKeyDownListener = new ChromeIxrorioKeyDownListener(browser, browserExecutor);
      chromeIxrorioMouseDownListener = new ChromeIxrorioMouseDownListener(browser, browserExecutor);
      doubleClickListener = new ChromeDoubleClickListener(browser, browserExecutor);
      chromeMouseHoverListener = new ChromeMouseHoverListener(browser);
      chromeBlurEventListener = new ChromeBlurEventListener(browser);
    }
    //support RDT
    else if(Utils.getProtocol().equals("RealDeviceTesting(RDT)")) {
      rdtListener = new ChromeRDTListener(browser, browserExecutor); // PopUp
      rdtChangeListener = new ChromeRDTChangeListener(browser, browserExecutor);
      rdtKeyEvtListener = new ChromeRDTKeyEvtListener(browser, browserExecutor);
    }else {
      chromeCClickListener = new ChromeCClickListener(browserExecutor);
    }
  }

  /**
   * Each call subscribes all four handlers again, so it should be called once per browser.
   */
  public void addLoadListeners()
  {
    browser.navigation().on(NavigationStarted.class, event -> onStartLoadingFrame(event));
    browser.navigation().on(NavigationFinished.class, event -> onFinishLoadingFrame(event));
    browser.navigation().on(FrameLoadFinished.class, event -> onFrameLoadFinished(event));
    browser.navigation().on(FrameLoadFailed.class, event -> onFailLoadingFrame(event));
  }

  private void onFrameLoadFinished(FrameLoadFinished event) {
    // Runs on the executor rather than the event thread; the scroll listener is added for every
    // loaded frame whatever the protocol.
    browserExecutor.submit(new Runnable() {
      @Override
      public void run() {
        Frame frame = event.frame();
        Document document = null;
        try {
          document = frame.document().orElseThrow(IllegalStateException::new);
        } catch (Exception e) {
          Utils.scriptLog.stackTraceLog(className, "onFinishLoadingFrame", "", "", "Exception : ", e);
        }
        JsObject window = event.frame().executeJavaScript("window");
        // Adds scroll event listener in frame
        Utils.addScrollEvtInHTML(browser, frame, window);
        //end
        //added the below lines for adding dominsertlistener and mouse hover in frame for PopUp
        if(Utils.getScriptBrowserSettings().isRecordMouseHover()){
          Utils.addDomInsertEvtInHTML(browser, frame, window);
          // The hover and blur listeners are created in the same constructor branch as
          // clickListener, so this check means ClickAndScript mode.
          if (clickListener != null) {
            chromeMouseHoverListener.addAllHTMLElementsListeners(document);
          }
        }
        if (clickListener != null) {
          chromeBlurEventListener.addAllHTMLElementsListeners(document);
        }
      }
    });
  }

  public void onFinishLoadingFrame(NavigationFinished event /* PopUp */)
  {
    Utils.scriptLog.debugLog(className, "onFinishLoadingFrame", "", "", "Method Called for URL=" + event.url());

    // Any URL starting with "about:" is skipped; the first test also catches about:blank in any
    // letter case, which the case-sensitive startsWith would miss.
    String urlStr = Utils.checkUrlFormat(event.url());
    if ("about:blank".equalsIgnoreCase(urlStr)) {
      return;
    } else if(urlStr.startsWith("about:")){
      return;
    }

    // Only the listener setup is queued, so the snapshot and page bookkeeping below run on the
    // calling thread and may finish before the listeners are attached.
    browserExecutor.submit(new Runnable() {
      @Override
      public void run()
      {

        Frame frame = event.frame();
        Document document = null;
        try {
          document = frame.document().orElseThrow(IllegalStateException::new);
        } catch (Exception e) {
          Utils.scriptLog.stackTraceLog(className, "onFinishLoadingFrame", "", "", "Exception : ", e);
        }
        // If the document could not be read, it stays null and nothing is attached in any mode.
        if (clickListener != null) {
          if(document != null) {
            clickListener.addAllHTMLElementsListeners(document);
            chromeFormSubmitListener.addHTMLFormsListeners(document);
            chromeIxrorioChangeListener.addHTMLElementsListeners(document);
            chromeIxrorioKeyDownListener.addAllHTMLElementsListeners(document);
            chromeIxrorioMouseDownListener.addAllHTMLElementsListeners(document);
            doubleClickListener.addAllHTMLElementsListeners(document);

          }
        }
        //RDTListener
        if (rdtListener != null && document != null) { //condition added to check for RDT protocol
          rdtListener.addAllHTMLElementsListeners(document);
          rdtChangeListener.addHTMLElementsListeners(document);
          rdtKeyEvtListener.addHTMLElementsListeners(document);
        }else if (chromeCClickListener != null && document != null) {
          chromeCClickListener.addAllHTMLElementsListeners(document);
        }
        //Adding checkpoint feature code start
        if ((Utils.getIsEnableCheckPoint() && Utils.getProtocol().contains("ClickAndScript"))) {
          ExecuteAddCheckPointJs executeAddCheckPointJs = new ExecuteAddCheckPointJs(event.frame().browser());
          executeAddCheckPointJs.executeAddCheckPointJs();
        }
        //Adding checkpoint feature code end
      }
    });


    /**
     * Taking Current Page name from user Action.
     * Moving Last page floated url from click Map to Final url map after completing Current Page.
     * setting Last page name as currnet page.
     */
    if (!Utils.isFiltered(urlStr)) {

      // The tracker for this URL receives the after-action screenshot when snapshots are enabled.
      URLTracker tracker = Utils.getURLTracker(urlStr, "", "snapShot");

      if (Utils.getScriptBrowserSettings().isEnableSnapshot())
        tracker.setSnapshotImageAfterAction(chromeUtils.getChomeScreenShot(browser, urlStr));

      setCurrPageName(urlStr);
      ChromeBrowserNavigationListener.lastPageName = ChromeBrowserNavigationListener.curPageName;
      // Utils.getCurrentPage() still returns the previous page here, because setPageName runs on
      // the next line. The requests recorded under it are filed under the new page name in
      // clickUrlMapFinal, and this must happen before clickUrlMap is cleared.
      Utils.clickUrlMapFinal.put(ChromeBrowserNavigationListener.curPageName, Utils.clickUrlMap.get(Utils.getCurrentPage()));
      Utils.setPageName(ChromeBrowserNavigationListener.curPageName);
      // Request capture was switched on in onStartLoadingFrame and is switched off once the page
      // has finished.
      chromeUtils.setCaptureRequestAndResponse(false);
      Utils.clickUrlMap.clear();
      // URLs seen during this navigation are added to urlSeenAfter, and urlSeen then starts empty
      // for the next page.
      Utils.urlSeenAfter.putAll(Utils.urlSeen);
      Utils.urlSeen.clear();

    }
  }

  public void onStartLoadingFrame(NavigationStarted event /* PopUp */)
  {
    Utils.scriptLog.debugLog(className, "onStartLoadingFrame", "", "", "Method Called for URL=" + event.url());
    // Capture is switched on before the about: check, so about: navigations also leave it on.
    chromeUtils.setCaptureRequestAndResponse(true);
    String urlStr = Utils.checkUrlFormat(event.url());
    if ("about:blank".equalsIgnoreCase(urlStr)) {
      return;
    } else if(urlStr.startsWith("about:")){
      return;
    }
    if (!Utils.isFiltered(urlStr)) {
      /****************This is done to transfer url from last Page to current page******************/
      if (!event.isSameDocument() && event.isInMainFrame()) {
        transferPreviousUrlsToLastPage(urlStr);
      }
      /*********************************************************************************************/
      long begin = new Date().getTime();
      Utils.scriptLog.debugLog(className, "onStartLoadingFrame", "", "", "Begin Loading URL == " + urlStr + "  ===== Begin = " + begin);
      // The tracker is marked as a main request, and it gets a before-action screenshot only when
      // pre-snapshots are enabled.
      URLTracker tracker = Utils.getURLTracker(urlStr, "", "snapShot");
      if (Utils.getScriptBrowserSettings().isEnablePreSnapshot())
        tracker.setSnapshotImageBeforeAction(chromeUtils.getChomeScreenShot(browser, urlStr));

      tracker.setMain(true);
    }
  }

  public void onFailLoadingFrame(FrameLoadFailed event /* PopUp */)
  {

    Utils.scriptLog.debugLog(className, "onFailLoadingFrame", "", "", "Method Called. Error in loading frame");
  }

  private void setCurrPageName(String url)
  {
    // Writes the shared static page name, which onFinishLoadingFrame then copies into
    // lastPageName.
    ChromeBrowserNavigationListener.curPageName = Utils.scriptHashMap.getPageFromURL(Utils.checkUrlFormat(url));

  }

  /*
   * This is done to transfer url from last Page to current page
   */
  private void transferPreviousUrlsToLastPage (String url) {

    // Walks the current page's requests in order. Everything before the first tracker whose URL
    // equals url is appended to the last page's final list, and that tracker and everything after
    // it become the new current list. For example, requests [A, B, C, D] with a match on C leave
    // [A, B] added to the last page and [C, D] as current. With no match, every request moves to
    // the last page and the current list becomes empty. If either list is missing, nothing
    // changes.
    List<URLTracker> cPageUrls = new ArrayList<URLTracker>();
    List<URLTracker> lPageUrls = null;
    List<URLTracker> requests = Utils.clickUrlMap.get(Utils.getCurrentPage());
    lPageUrls = Utils.clickUrlMapFinal.get(ChromeBrowserNavigationListener.lastPageName);

    if (lPageUrls != null && requests != null) {

      URLTracker tracker = null;
      boolean urlReached = false;
      for (int i = 0; i< requests.size(); i++ ) {
        tracker = requests.get(i);

        // urlReached stays true after the first match, so later trackers stay with the current
        // page even if their URL differs.
        if (tracker.getUrl().equals(url) || (urlReached != false)) {
          cPageUrls.add(tracker);
          urlReached = true;
        }
        else {
          lPageUrls.add(tracker);
        }
      }

      Utils.clickUrlMapFinal.put(ChromeBrowserNavigationListener.lastPageName, lPageUrls);
      Utils.clickUrlMap.put(Utils.getCurrentPage(), cPageUrls);		
    }
  }
}
