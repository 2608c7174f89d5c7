/*
 * Hooks JxBrowser navigation events for one browser and, as pages and frames load, attaches DOM
 * event listeners and records page tracking data in the shared static collections of Utils. The
 * constructor picks one of three listener sets from the protocol name, and addLoadListeners must
 * then be called before any events are handled. When navigation starts, the URL trackers gathered
 * so far move to the previous page and a tracker is created for the new URL. When a main-frame
 * document finishes loading, the page name is updated and the per-page URL maps are rolled over.
 * When the whole load finishes, a screenshot is stored on the pending browser element.
 */
package com.ixrorio.chromium.browser;

import com.ixrorio.browser.URLTracker;
import com.ixrorio.browser.Utils;
import com.ixrorio.chromium.util.ChromeUtils;
import com.ixrorio.script.elements.AbstractElement;
import com.ixrorio.script.elements.IxrorioBrowser;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.navigation.event.FrameDocumentLoadFinished;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.LoadFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationStarted;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class ChromeBrowserNavigationListener {
	
	private String className = "ChromeBrowserNavigationListener";
	
	private Browser browser;
	
	/**
	 * Static, so it is shared by every instance. It is set from the URL after each unfiltered
	 * main-frame document load.
	 */
	public static String curPageName = "";
	/**
	 * Copied from curPageName straight after it is set, so both hold the same name until the next
	 * navigation starts. transferPreviousUrlsToLastPage then uses it as the key of the previous
	 * page's list.
	 */
	public static String lastPageName = "";
	
	private ChromeUtils chromeUtils;
	/**
	 * Makes sure the "Home" browser element is added at most once per listener, on the first
	 * unfiltered main-frame document load.
	 */
	private boolean browserElementAdded = false;
	
	private ChromeRDTListener rdtListener;
	private ChromeRDTChangeListener rdtChangeListener;
	private ChromeRDTKeyEvtListener rdtKeyEvtListener;
	
	
	/**
	 * When this is non-null it marks ClickAndScript mode for every handler, and in that mode all
	 * the other ClickAndScript listeners are also set.
	 */
	private ChromeClickListener clickListener;
	private ChromeFormSubmitListener chromeFormSubmitListener;
	
	private ChromeIxrorioChangeListener chromeIxrorioChangeListener;
	private ChromeIxrorioKeyDownListener chromeIxrorioKeyDownListener;
	private ChromeIxrorioFocusListener chromeIxrorioFocusListener;
	private ChromeIxrorioMouseDownListener chromeIxrorioMouseDownListener;
	
	private ChromeCClickListener chromeCClickListener;
	
	private ExecutorService browserExecutor;
	private ChromeDoubleClickListener doubleClickListener;
	
	private ChromeMouseHoverListener chromeMouseHoverListener;
	private ChromeBlurEventListener chromeBlurEventListener;
	
	/**
	 * -1 means no screenshot is pending. Otherwise it holds the position of the Home element in
	 * Utils.getClicks() until onLoadFinished stores its image.
	 */
	private int browserElementIndex = -1;	
	
	
	/**
	 * The checks run in order: a name containing "ClickAndScript" (such as "WebClickAndScript")
	 * gets the click, form, change, key, focus, mouse-down, double-click, hover and blur
	 * listeners. Only the exact name "RealDeviceTesting(RDT)" gets the three RDT listeners, and
	 * any other name gets only chromeCClickListener.
	 */
	public ChromeBrowserNavigationListener(Browser browser, ChromeMainFrame mainFrame, String protoColName, final ExecutorService browserExecutor) {
		Utils.scriptLog.debugLog(className, "ChromeBrowserNavigationListener", "", "", "Constructor Called.");
		this.browser = browser;
		chromeUtils = ChromeUtils.getChromeUtils();
		this.browserExecutor = browserExecutor;
		if (protoColName.contains("ClickAndScript")) {
			clickListener = new ChromeClickListener(browser, browserExecutor);
			chromeFormSubmitListener = new ChromeFormSubmitListener(browser);
			chromeIxrorioChangeListener = new ChromeIxrorioChangeListener(browser, browserExecutor);
			chromeIxrorioKeyDownListener = new ChromeIxrorioKeyDownListener(browser, browserExecutor);
			chromeIxrorioFocusListener = new ChromeIxrorioFocusListener(browser, browserExecutor);
			chromeIxrorioMouseDownListener = new ChromeIxrorioMouseDownListener(browser, browserExecutor);
			
			doubleClickListener = new ChromeDoubleClickListener(browser, browserExecutor);
			chromeMouseHoverListener = new ChromeMouseHoverListener(browser);
			chromeBlurEventListener = new ChromeBlurEventListener(browser);
		}
		else if (protoColName.equals("RealDeviceTesting(RDT)")) {
			rdtListener = new ChromeRDTListener(browser, browserExecutor);
			rdtChangeListener = new ChromeRDTChangeListener(browser, browserExecutor);
			rdtKeyEvtListener = new ChromeRDTKeyEvtListener(browser, browserExecutor);
		}
		else {
			chromeCClickListener = new ChromeCClickListener(browserExecutor);
		}
	}
		

	/**
	 * Nothing is handled until this runs; each handler below is registered once per call.
	 */
	public void addLoadListeners() {
		browser.navigation().on(NavigationStarted.class,  event -> onStartLoadingFrame(event));
		browser.navigation().on(FrameDocumentLoadFinished.class, event -> onFinishLoadingFrame(event));
		browser.navigation().on(FrameLoadFinished.class, event -> onFrameLoadFinished(event));
		browser.navigation().on(LoadFinished.class, event -> onLoadFinished(event));
		browser.navigation().on(FrameLoadFailed.class, event -> onFailLoadingFrame(event));
	}
	
	
	/**
	 * The try covers only the log call and the submission; anything thrown inside run() is not
	 * caught here.
	 */
	public void onLoadFinished(LoadFinished event) {
		try {
			Utils.scriptLog.debugLog(className, "onLoadFinished", "", "", "Method Called for URL=" + event.navigation().browser().url());
			browserExecutor.submit(new Runnable() {
				@Override
				public void run() {
					Utils.scriptLog.debugLog(className, "onLoadFinished", "", "", "browserElementIndex ="+browserElementIndex);
					if(clickListener != null) {
						// The index is reset only once a screenshot has been stored, so when
						// getImageFile() is null it stays set and a later LoadFinished tries
						// again.
						if(browserElementIndex != -1) {
							Browser browser = event.navigation().browser();
							// The cast relies on the element at this position being an
							// IxrorioBrowser.
							IxrorioBrowser ixrorioBrowser = (IxrorioBrowser)Utils.getClicks().get(browserElementIndex);
							Utils.scriptLog.debugLog(className, "onLoadFinished", "", "", "getImageFile ="+ixrorioBrowser.getImageFile()+" ");
							if(ixrorioBrowser.getImageFile() != null) {
								String imageUrl = Utils.getScreenShot(browser, browser.url());
								Utils.scriptLog.debugLog(className, "onLoadFinished", "", "", "Browser Element index = "+browserElementIndex+" And browser element = "+ixrorioBrowser.toString()+" imageUrl = "+imageUrl);
								
								
								Utils.getClicks().get(browserElementIndex).setImageFile(imageUrl);
								browserElementIndex = -1;
							}
						}	
					}
					
				}
			});
		} catch(Exception e) {
			Utils.scriptLog.stackTraceLog(className, "onLoadFinished", "", "", " Exception = ", e);
		}
	}
	
	/**
	 * Runs for every frame, not only the main one. It adds the scroll handler and, when
	 * mouse-hover recording is enabled, DOM-insert and hover handlers. In ClickAndScript mode it
	 * also adds blur handlers.
	 */
	private void onFrameLoadFinished(FrameLoadFinished event) {
		browserExecutor.submit(new Runnable() {
			@Override
			public void run() {
				Frame frame = event.frame();
				Document fDoc = null;
				try {
					// orElseThrow turns a missing document into a logged exception, which leaves
					// fDoc null; the listener calls below still receive that null.
					fDoc = frame.document().orElseThrow(() -> new IllegalStateException());
				} catch (Exception ex) {
					Utils.scriptLog.stackTraceLog(className, "onFrameLoadFinished", "", "", "Exception : ", ex);
				}

				JsObject window = event.frame().executeJavaScript("window");
				Utils.addScrollEvtInHTML(browser, frame, window);
				if (Utils.getScriptBrowserSettings().isRecordMouseHover()) {
					Utils.addDomInsertEvtInHTML(browser, frame, window);
					if (clickListener != null) {
						chromeMouseHoverListener.addAllHTMLElementsListeners(fDoc);
					}
				}
				if (clickListener != null) {
					chromeBlurEventListener.addAllHTMLElementsListeners(fDoc);
				}
			}
		});
	}
	
	public void onFinishLoadingFrame(FrameDocumentLoadFinished event) {
		try {
			Utils.scriptLog.debugLog(className, "onFinishLoadingFrame", "", "", "Method Called for URL=" + event.navigation().browser().url());
			String theUrl = Utils.checkUrlFormat(event.navigation().browser().url());
			// about: pages are skipped entirely: no listeners are attached and no tracking is
			// done.
			if(theUrl.startsWith("about:")) 
				return ;
			
			browserExecutor.submit(new Runnable() {
				@Override
				public void run() {
					Frame frame = event.frame();
					Document fDoc = null;
					try {
						fDoc = frame.document().orElseThrow(() -> new IllegalStateException());
					} catch (Exception ex) {
						Utils.scriptLog.stackTraceLog(className, "onFinishLoadingFrame", "", "", "Exception : ", ex);
					}
					
					// The three branches match the constructor's three modes, and a null document
					// attaches nothing.
					if (clickListener != null && fDoc != null) {
						clickListener.addAllHTMLElementsListeners(fDoc);
						chromeFormSubmitListener.addHTMLFormsListeners(fDoc);
						chromeIxrorioChangeListener.addHTMLElementsListeners(fDoc);
						chromeIxrorioFocusListener.addHTMLElementsListeners(fDoc);
						chromeIxrorioKeyDownListener.addAllHTMLElementsListeners(fDoc);
						chromeIxrorioMouseDownListener.addAllHTMLElementsListeners(fDoc);
						doubleClickListener.addAllHTMLElementsListeners(fDoc);
					} else if (rdtListener != null && fDoc != null) {
						rdtListener.addAllHTMLElementsListeners(fDoc);
						rdtChangeListener.addHTMLElementsListeners(fDoc);
						rdtKeyEvtListener.addHTMLElementsListeners(fDoc);
					} else if (fDoc != null) {
						chromeCClickListener.addAllHTMLElementsListeners(fDoc);
					}

					// Checkpoint script injection needs the exact protocol "WebClickAndScript" and
					// is checked separately from the listener mode.
					if (Utils.getIsEnableCheckPoint() && Utils.getProtocol().equals("WebClickAndScript")) {
						ExecuteAddCheckPointJs executeAddCheckPointJs = new ExecuteAddCheckPointJs(event.frame().browser());
						executeAddCheckPointJs.executeAddCheckPointJs();
					}
				}
			});
			

			// Tracking runs at once on the event thread, only for the main frame and unfiltered
			// URLs, while attaching listeners waits in the executor queue.
			if (event.frame().isMain()) {
				if(!Utils.isFiltered(theUrl)) {
					URLTracker tracker = Utils.getURLTracker(theUrl, "", "snapShot");
					if(Utils.getScriptBrowserSettings().isEnableSnapshot()) {
						tracker.setSnapshotImageAfterAction(chromeUtils.getChomeScreenShot(browser,theUrl));
					}
					if(clickListener != null) {
						if (Utils.getProtocol().contains("ClickAndScript")) {
							if (browserElementAdded == false) {
								browserElementAdded = true;
								Utils.addBrowserElement(browser, "Home");
								// Utils.addBrowserElement appends, so the new Home element is the
								// last entry.
								browserElementIndex = Utils.getClicks().size() - 1;
							}
						}
						
						if(Utils.clicks.size()>0) {
							int index = Utils.clicks.size() - 1 ;
							AbstractElement lastElement = Utils.clicks.get(index);
							// Zero means the load time is not yet set, so only the first load
							// after an element is recorded stamps it. A later load leaves it
							// unchanged.
							if(lastElement.getPageLoadTime() == 0) {
								lastElement.setPageLoadTime(System.currentTimeMillis());
							}
						}
					}
					
					if (rdtListener != null) {
						if (Utils.getProtocol().equals("RealDeviceTesting(RDT)") && browserElementAdded == false) {
							browserElementAdded = true;
							Utils.addRDTBrowserElement(browser, "Home");
						}
					}
					
					setCurrPageName(theUrl);
					lastPageName = curPageName;
					// Must come after setCurrPageName and before clickUrlMap is cleared. It files
					// the current page's URL list under the new page name, and getCurrentPage()
					// still returns the earlier page because setPageName runs only on the next
					// line.
					Utils.clickUrlMapFinal.put(curPageName, Utils.clickUrlMap.get(Utils.getCurrentPage()));
					Utils.setPageName(curPageName);
					// Request capture is switched off once the page has loaded and switched back
					// on by onStartLoadingFrame.
					chromeUtils.setCaptureRequestAndResponse(false);
					Utils.clickUrlMap.clear();
					Utils.urlSeenAfter.putAll(Utils.urlSeen);
					Utils.urlSeen.clear();
				}
			}

		} catch (Exception ex) {
			Utils.scriptLog.stackTraceLog(className, "onFinishLoadingFrame", "", "", "Exception: ", ex);
		}
	}

	/**
	 * Capture is turned on and the hovered element cleared before the about: check, so both happen
	 * even for about: URLs.
	 */
	public void onStartLoadingFrame(NavigationStarted event) {
		try {
			Utils.scriptLog.debugLog(className, "onStartLoadingFrame", "", "", "Method Called for URL=" + event.url());
			ChromeMouseHoverListener.onMouseHoverElement = null;
			chromeUtils.setCaptureRequestAndResponse(true);
			
			String theUrl = Utils.checkUrlFormat(event.url());
			if(theUrl.startsWith("about:")) 
				return ;
			
			if (!Utils.isFiltered(theUrl)) {
				// Runs before the new URL's tracker is fetched, so trackers recorded before this
				// URL go to the previous page.
				transferPreviousUrlsToLastPage(theUrl);
				long time = new Date().getTime();
				Utils.scriptLog.debugLog(className, "onStartLoadingFrame", "", "", "Begin Loading URL == " + theUrl + "  ===== Begin = " + time);
				URLTracker tracker = Utils.getURLTracker(theUrl, "", "snapShot");
				if(Utils.getScriptBrowserSettings().isEnablePreSnapshot()) {
					tracker.setSnapshotImageBeforeAction(chromeUtils.getChomeScreenShot(browser,theUrl));
				}
					
				tracker.setMain(true);	
					
			}
		} catch (Exception ex) {
			Utils.scriptLog.stackTraceLog(className, "onStartLoadingFrame", "", "", "Exception: ", ex);
		}
	}
	
	public void onFailLoadingFrame(FrameLoadFailed event) {
		Utils.scriptLog.debugLog(className, "onFailLoadingFrame", "", "", "Method Called. Error in loading frame");
	}
	
	private void setCurrPageName(String url) {
		String newUrl = Utils.checkUrlFormat(url);
		curPageName = Utils.scriptHashMap.getPageFromURL(newUrl);
	}
	
	/**
	 * Get All Urls of last Page from global urls stored
	 * till current url.
	 * 
	 * @param url
	 */
	private void transferPreviousUrlsToLastPage(String url) {
		// Example: the current list holds trackers for a, b, c, b and url is c. Then a and b are
		// appended to the last page's list, and the current page keeps c and b. If no tracker
		// matches, every tracker moves and the current list becomes empty. If either list is null,
		// nothing moves.
		try {
			List<URLTracker> nwClickUrlList = new ArrayList<URLTracker>();
			boolean urlReached = false;
			List<URLTracker> globalList = Utils.clickUrlMap.get(Utils.getCurrentPage());
			List<URLTracker> lastPagelisturlTrackers = Utils.clickUrlMapFinal.get(lastPageName);

			if(lastPagelisturlTrackers!= null && globalList != null) {
				for(int i=0; i<globalList.size(); i++) {
					URLTracker urlt = globalList.get(i);
					// Once the matching URL has been seen, urlReached stays true, so every later
					// tracker stays with the current page even if its URL differs.
					if((!urlt.getUrl().equals(url)) && urlReached == false)
						lastPagelisturlTrackers.add(urlt);
					else {
						nwClickUrlList.add(urlt);
						urlReached = true;
					}
				}
				// The last page's list was changed in place, so this put stores the same list
				// object again.
				Utils.clickUrlMapFinal.put(lastPageName, lastPagelisturlTrackers);
				Utils.clickUrlMap.put(Utils.getCurrentPage(), nwClickUrlList);
			}
		} catch (Exception ex) {
			Utils.scriptLog.stackTraceLog(className, "transferPreviousUrlsToLastPage", "", "", "Exception: ", ex);
		}
	}
}
