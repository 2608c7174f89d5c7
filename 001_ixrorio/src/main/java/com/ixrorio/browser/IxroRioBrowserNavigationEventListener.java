/*
 * Listens to browser navigation and ties recorded click trackers to the page they were made on. On
 * a start, it splits the current page's pending trackers into two groups. Those aimed at the new
 * URL stay pending, and the rest join lastPageName's final list. It may also take a before-action
 * snapshot. On a finish, a new thread attaches DOM listeners, saves the document and takes an
 * after-action snapshot, then files the pending trackers under the page found for the URL. The
 * navigationStart and navigationStop flags alternate under the instance lock, so only one start
 * and one finish per cycle move trackers.
 */
package com.ixrorio.browser;

import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.events.NavigationEvent;
import com.teamdev.jxbrowser.events.NavigationFinishedEvent;
import com.teamdev.jxbrowser.events.NavigationListener;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLDocument;
import org.w3c.dom.html.HTMLFrameElement;

/*
 * This class contain methods invoked on Navigation Started, Navigation Finished, 
 * @methods :
 * 1. navigationStarted(NavigationEvent e) : Called when the Navigation starts.
 * 2. navigationFinished(NavigationFinishedEvent e) : Called when the Navigation ends.
 */
public class IxroRioBrowserNavigationEventListener implements
		NavigationListener {

	/**
	 * Set through setClickListener; setupListeners uses it on the page and on each frame, so it
	 * must be set before a finish reaches setup.
	 */
	private ClickListener clickListener;
	/**
	 * Set through setcEventListener and used only by setupLogListeners, the mode chosen when the
	 * protocol is not WebClickAndScript.
	 */
	private IxrorioCEventListener cEventListener;
	private Browser browser;
	private String curPageName = "";
	private String lastPageName = "";
	private String className = "IxroRioBrowserNavigationEventListener";
	/**
	 * True means the next non-filtered start may split trackers and take a pre-snapshot; both
	 * flags start true, so the first start arms the first finish.
	 */
	private boolean navigationStart = true;
	/**
	 * True means the next finish moves trackers. Example cycle: start sets start=false, stop=true;
	 * finish then moves trackers and sets start=true, stop=false; a second finish in between skips
	 * the move.
	 */
	private boolean navigationStop = true;

	public IxroRioBrowserNavigationEventListener (Browser browser) {
		Utils.scriptLog.debugLog(className, "IxroRioBrowserNavigationEventListener", "",
				"", "Constructor Called.");
		this.browser = browser;
	}

	public void navigationFinished(NavigationFinishedEvent event) {
		Utils.scriptLog.debugLog(className, "navigationFinished", "", "",
				"Method Called for URL=" + event.getUrl());
		
		String url = Utils.checkUrlFormat(event.getUrl());
		// about:blank navigations neither set up listeners, save documents nor touch trackers.
		if ("about:blank".equalsIgnoreCase(url)) {
			return;
		}
		NavigationFinishEventRunner navigationFinish = new NavigationFinishEventRunner(
				event, url);
		// One thread per finish event, so the browser callback returns before listener setup,
		// document saving and screenshots run.
		Thread thread = new Thread(navigationFinish);
		thread.start();
	}

	/**
	 * Holds one finished navigation's event and normalized URL for the background thread.
	 */
	public class NavigationFinishEventRunner implements Runnable {
		String url;
		NavigationFinishedEvent event;

		public NavigationFinishEventRunner(NavigationFinishedEvent event,
				String url) {
			this.url = url;
			this.event = event;
			Utils.scriptLog.debugLog(className,
					"NavigationFinishEventRunner", "",
					"", "constructor called for url="
							+ this.url);
		}

		public void run() {
			Browser browser = event.getBrowser();
			try {
				// a malformed url skips the listener setup
				new URL(this.url);
				// The protocol setting picks full recording (click, change and form listeners) or
				// the single log-mode click listener.
				if (Utils.getProtocol().equals("WebClickAndScript")) {
					setupListeners(browser);
				} else {
					setupLogListeners(browser); /** this is log mode **/
				}
			} catch (Exception ex) {
				Utils.scriptLog.stackTraceLog(className,
						"navigationFinished", "",
						"",
						"Exception in getting url for navigationFinished", ex);
			}

			// Runs even if listener setup threw, since the catch above only logs.
			Utils.saveBrowserDocument(url, browser);
			// Filtered URLs get no after-action tracker or snapshot, but still reach the tracker
			// handoff below.
			if (!Utils.isFiltered(this.url)) {
				URLTracker urlTracker = Utils.getURLTracker(this.url,
						"", "snapShot");
				try {
					String image = null;
					if (Utils.getScriptBrowserSettings().isEnableSnapshot()) {
						image = Utils.getScreenShot(browser, this.url);
					}
					if (image != null) {
						// A null image, from snapshots being off or a failed capture, leaves the
						// tracker's after-action image unchanged.
						urlTracker.setSnapshotImageAfterAction(image);
					}
				} catch (Exception ex) {
					Utils.scriptLog.stackTraceLog(className,
							"navigationFinished", "",
							"",
							"Exception in getting snapShot for navigationFinished", ex);
				}
			}

			// Only the first finish after a recorded start moves trackers; later finishes, such as
			// frames or redirects, skip this until navigationStarted sets the flag again. The lock
			// keeps a navigationStarted on the browser thread out while the trackers move.
			synchronized (IxroRioBrowserNavigationEventListener.this) {
				if (navigationStop) {

					setCurrPageName(url);
					/**
					 * Here we got the url, now find the page according to current
					 * url. store it and set to cur Page.
					 * */
					lastPageName = curPageName;
					// lastPageName now names the page of the URL that just finished, and the
					// trackers pending for the current page become its final list, replacing any
					// list already stored under that name.
					List<URLTracker> tmp = Utils.clickUrlMap.get(Utils.getCurrentPage());
					Utils.clickUrlMapFinal.put(lastPageName, tmp);
					Utils.setPageName(lastPageName);
					// Cleared so the next page starts with no pending clicks; navigationStarted
					// later reads clickUrlMapFinal under this lastPageName.
					Utils.clickUrlMap.clear();
					navigationStart = true;
					navigationStop = false;
					Utils.urlSeen.clear();


				}
			}

		}
	}

	/**
	 * Synchronized on the same instance as the runner's block, so a start and a tracker move never
	 * interleave.
	 */
	public synchronized void navigationStarted(NavigationEvent event) {
		Utils.scriptLog.debugLog(className, "navigationStarted", "", "",
				"Method Called for URL=" + event.getUrl());
		long start = new Date().getTime();
		if (Utils.scriptEventComment.size() != -1
				&& Utils.scriptEventComment.size() != 0) {

			// Remembers how many event comments exist when this navigation begins; an empty list
			// leaves the previous index.
			Utils.lastConsumedEventIndex = Utils.scriptEventComment.size();
		}
		String url = Utils.checkUrlFormat(event.getUrl());
		if ("about:blank".equalsIgnoreCase(url)) {
			return;
		}
		URLTracker urlTr = null;
		// Done before the about:blank check is passed? No: after it, so blank pages never update
		// the last click's href.
		Utils.updateHrefOfLastClick(url);

		// trackers clicked for this url stay pending, the rest move to the last page
		List<URLTracker> tmpTrackerList = new ArrayList<URLTracker>();
		List<URLTracker> clickTrackerList = Utils.clickUrlMap.get(Utils.getCurrentPage());
		List<URLTracker> finalTrackerList = Utils.clickUrlMapFinal.get(lastPageName);
		// Splits only when both lists exist and a start has not yet been handled this cycle.
		// Example: pending trackers for a.html and b.html while navigating to b.html; a.html's
		// goes to the final list and b.html's becomes the new pending list. Matching is exact
		// string equality on the normalized URL.
		if (finalTrackerList != null && navigationStart && clickTrackerList != null) {
			for (int i=0; i < clickTrackerList.size(); i++) {
				URLTracker urlTracker = clickTrackerList.get(i);
				if (!(urlTracker.getUrl().equals(url))) {
					finalTrackerList.add(urlTracker);
				}
				else {
					tmpTrackerList.add(urlTracker);
				}
			}

			Utils.clickUrlMapFinal.put(lastPageName,finalTrackerList);
			Utils.clickUrlMap.put(Utils.getCurrentPage(),tmpTrackerList);

		}

		Utils.scriptLog.debugLog(className, "navigationStarted", "", "",
				"Begin Loading URL == " + url + "  ===== Begin = " + start);
		// The flags flip only inside this block, so a filtered start leaves navigationStop
		// unchanged and does not arm the next finish.
		if (!Utils.isFiltered(url)) {
			urlTr = Utils.getURLTracker(url, "",
					"snapShot");
			String image = null;
			try {
				if (Utils.getScriptBrowserSettings().isEnablePreSnapshot()
						&& navigationStart) {
					image = Utils.getScreenShot(event.getBrowser(), url);
				}

			} catch (Exception ex) {
				Utils.scriptLog.stackTraceLog(className, "navigationStarted",
						"", "",
						"Exception in getting Snapshots", ex);
			}
			if (image != null) {
				urlTr.setSnapshotImageBeforeAction(image);
			}
			// Marks the tracker for this navigation's own URL as the main one, as opposed to
			// trackers for other resources.
			urlTr.setMain(true);
			if (navigationStart) {
				navigationStart =false;
				navigationStop = true;
			}

		}

	}

	/**
	 * Log mode attaches one generic click listener; the log message reuses the setupListeners
	 * name.
	 */
	public void setupLogListeners(Browser browser) {
		Utils.scriptLog.debugLog(className, "setupListeners", "", "",
				"Method Called.");

		Document doc = browser.getDocument();
		cEventListener.addAllEventListeners(doc);

	}

	public void setupListeners(Browser browser) {
		Utils.scriptLog.debugLog(className, "setupListeners", "", "",
				"Method Called.");

		Document doc = browser.getDocument();
		String browsertitle = browser.getTitle();

		// Registration is keyed on the page title and its document, so a reloaded page or a later
		// page with an already seen title gets listeners on its new document.
		String documentKey = browsertitle + "@" + System.identityHashCode(doc);
		if (Utils.browserTitleToAddListeners.contains(documentKey)) {
			Utils.scriptLog.debugLog(className, "setupListeners", "", "",
					"Browser with title " + browsertitle
							+ "already registered with listeners. Hence Returning.");
			return;

		} else {
			Utils.scriptLog.debugLog(className, "setupListeners", "", "",
					"Browser with title " + browsertitle
							+ "not registered with listeners. Hence Registering.");
			Utils.browserTitleToAddListeners.add(documentKey);
		}

		// The main document gets click, change and form listeners first, then each frame gets the
		// same three.
		clickListener.addAllHTMLElementsListeners(doc);
		IxrorioChangeListener changeListener = new IxrorioChangeListener(
				browser);
		changeListener.addHTMLElementsListeners(doc);

		FormSubmitListener formSubmitListener = new FormSubmitListener(browser);
		formSubmitListener.addHTMLFormsListeners(doc);

		// Only frame elements are visited, each through its content document; iframe elements are
		// not looked up.
		NodeList frames = doc.getElementsByTagName("frame");
		int length = frames.getLength();
		for (int i = 0; i < length; i++) {
			final HTMLFrameElement frame = (HTMLFrameElement) frames.item(i);
			final HTMLDocument frameDoc = (HTMLDocument) frame
					.getContentDocument();
			EventTarget frameBody = (EventTarget) frameDoc.getBody();
			clickListener.addAllHTMLElementsListeners(frameDoc);
			changeListener.addAllHTMLElementsListeners(frameDoc);
			formSubmitListener.addHTMLFormsListeners(frameDoc);
		}

	}

	public void setClickListener(ClickListener clickListener) {
		Utils.scriptLog.debugLog(className, "setClickListener", "", "",
				"Method Called.");
		this.clickListener = clickListener;
	}

	public void setcEventListener(IxrorioCEventListener cEventListener) {
		Utils.scriptLog.debugLog(className, "setcEventListener", "", "",
				"Method Called.");
		this.cEventListener = cEventListener;
	}

	/**
	 * Sets the current page name according to ScriptPageHashMap.
	 * @param url
	 */

	public void setCurrPageName(String url) {

		// Normalizes again so callers may pass an unformatted URL; the page name is whatever the
		// script page map returns for it.
		url = Utils.checkUrlFormat(url);
		this.curPageName = Utils.scriptHashMap.getPageFromURL(url);
	}

}
