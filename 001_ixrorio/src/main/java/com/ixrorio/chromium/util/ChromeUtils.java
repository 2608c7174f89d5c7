/*
 * Supports recording pages in a JxBrowser window: it takes or prepares page snapshots, saves a
 * loaded page as complete HTML into the flow's dump folder, and turns per-page URL trackers into
 * the url_info.list file. One lazily created instance holds the shared state: the capture flag,
 * the latest progress bar and the parser that rewrites URLs inside saved pages. downloadWebpage
 * hides whichever progress bar was created last and sets the capture flag back to true.
 * generateUrlInfoListDetail walks pages in the order of Utils.pageName and fills one ScriptUrlInfo
 * per tracker through the three set helpers. It rewrites each saved page's HTML, then writes the
 * list and updates resource images.
 */
package com.ixrorio.chromium.util;

import com.ixrorio.browser.URLTracker;
import com.ixrorio.browser.Utils;
import com.ixrorio.chromium.browser.ChromeMainFrame;
import com.ixrorio.chromium.tabbedFactory.ProgressBar;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.SavePageType;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JFrame;

import pac1.Bean.ScriptUrlBean;
import pac1.Bean.ScriptUrlInfo;
import pac1.Bean.ScriptUtilsBean;

import pacRecorderUtils.PauseResumeUtils;

public class ChromeUtils {

	/**
	 * Single shared instance, created on the first call to getChromeUtils; the constructor is
	 * private, so no other instance exists.
	 */
	private static ChromeUtils								chromeUtils;
	private String											className		= "ChromeUtils";
	/**
	 * Starts true, and downloadWebpage sets it back to true once the saved HTML file has content.
	 */
	private boolean											captureRequestAndResponse = true;
	/**
	 * Replaced by each call to createProgressBar or getProgressBarForPopUpWindow, so
	 * getProgressBar and downloadWebpage work on the most recently created bar.
	 */
	ProgressBar												progressBar = null;
	private ChromeParserForMainURLDump chromeParserForMainURLDump = null;
	
	public static boolean									isCheckPointPopUpEnabled	= false;

	/**
	 * Returns the one instance, building it and its parser on first use.
	 */
	public static ChromeUtils getChromeUtils() {
		if (chromeUtils == null)
			chromeUtils = new ChromeUtils();

		return chromeUtils;
	}

	private ChromeUtils() {
		// This parser is reused by generateUrlInfoListDetail for every page dump and for the
		// resources folder.
		chromeParserForMainURLDump = new ChromeParserForMainURLDump();
	}
	
	public boolean isCaptureRequestAndResponse(){
		return this.captureRequestAndResponse;
	}
	
	public void setCaptureRequestAndResponse(boolean bool){
		this.captureRequestAndResponse = bool;
	}

	/*
	 * Takes a snapshot of the current page and returns its path.
	 * In heavyweight mode only the snapshot folder is prepared and "NA" is returned.
	 */

	public String getChomeScreenShot(Browser browser, String url) {

		try {
			//Checking that if application is in LightWeight mode
			if(!com.ixrorio.browser.Utils.getScriptBrowserSettings().getIsHeavyWeightSelected()){
			
			// The snapshot utility runs on a new thread, and the value that getSnapShot returns on
			// this thread is the path handed back to the caller.
			ChromeSnapShotUtil chromeSnapShotUtil = new ChromeSnapShotUtil(
					browser, url);
			Thread thisThread = new Thread(chromeSnapShotUtil);
			thisThread.start();
			return chromeSnapShotUtil.getSnapShot();
			} else {
					// Heavyweight branch: only makes sure
					// <scriptFolder>/<scriptName>/dump/<flow>/Snapshots exists with an empty .info
					// file, then falls through to return "NA".
					File snapshotFolder = new File(Utils.getScriptFolder() + File.separator + Utils.scriptName + File.separator + "dump"+File.separator+Utils.getFlowName()+ File.separator+ "Snapshots");
					if (!snapshotFolder.exists()){
					snapshotFolder.mkdirs();
					}
					File snapshotFile = new File(Utils.getScriptFolder() + File.separator + Utils.scriptName + File.separator + "dump"+File.separator+Utils.getFlowName()+ File.separator+ "Snapshots"+"/.info");
					if (!snapshotFile.exists()){
						snapshotFile.createNewFile();
					}
				
			}
			return "NA";
		} catch (Exception e) {
			// Every failure is logged here and ends in "NA", so callers never receive an
			// exception.
			Utils.scriptLog.stackTraceLog(className, "getScreenShot", "", "",
					"Exception in getting snapshot for url = " + url, e);
		}

		return "NA";
	}
	
	/**
	 * Saves the page as complete HTML to <filename>.html in the flow dump folder, with its assets
	 * under resources. It then blocks the caller until that file has content, for a minute at most.
	 */
	public void downloadWebpage(FrameLoadFinished event, String url, String filename, Browser browser){
		Utils.scriptLog.debugLog(className, "downloadWebpage", "", "", "method called.");
		String 	filePath = "";
		try{
			//Only save once the page has finished loading
			if(!event.navigation().isLoading()){
				// On Windows, CheckOSAndReplacePath discards this path and rebuilds it from the
				// parts of scriptName.
				filePath = CheckOSAndReplacePath(com.ixrorio.browser.Utils.getScriptFolder()+ File.separator + com.ixrorio.browser.Utils.scriptName + File.separator + "dump"+File.separator+com.ixrorio.browser.Utils.getFlowName()+ File.separator);
				String toFile = filePath+filename+".html";
				// Page assets go to a resources folder beside the HTML file, which is the folder
				// generateUrlInfoListDetail later passes to updateUrlOfResourceImages.
				String rsFile = filePath+"resources";
				boolean saved = browser.saveWebPage(Paths.get(toFile),Paths.get(rsFile), SavePageType.COMPLETE_HTML);				
				// Polls every 5 seconds, 12 times at most, and not at all when the save failed. It
				// leaves early when the HTML file exists and its length is above zero.
				for( int poll = 0; saved && poll < 12; poll++ ){
					File htmlFile = new File(toFile);
					if(htmlFile.exists() && htmlFile.length() > 0){
						// createProgressBar must have been called before this point, so that
						// progressBar is set.
						progressBar.setVisible(false);
						// Uses the static instance, which is this same object, because the private
						// constructor is only reached through getChromeUtils.
						chromeUtils.setCaptureRequestAndResponse(true);
						break;
					}
					// An interrupt during the sleep lands in the catch below and is logged, ending
					// the wait early.
					Thread.sleep(5000);
				}				
			}
		}catch(Exception exc){
			Utils.scriptLog.stackTraceLog(className, "downloadWebpage", "", "", "Exception in getting snapshot for pageName = "+filename, exc);
		}
	}
	
	/**
	 * On Windows, the argument is ignored and the path is rebuilt from the first three
	 * "/"-separated segments of scriptName. For scriptName "a/b/c", it gives
	 * <scriptFolder>\a\b\c\dump\<flow>\. Fewer than three segments throw
	 * ArrayIndexOutOfBoundsException, which downloadWebpage's catch logs, and segments past the
	 * third are dropped. Other systems get filePath back unchanged.
	 */
	private String CheckOSAndReplacePath(String filePath){
		
		String osType = System.getProperty("os.name");
		
		if(osType.trim().toUpperCase().startsWith("WIN")){
			String[] parts = com.ixrorio.browser.Utils.scriptName.split("/");
			filePath = com.ixrorio.browser.Utils.getScriptFolder()+ File.separator + parts[0] + File.separator + parts[1] + File.separator + parts[2] + File.separator + "dump"+File.separator+com.ixrorio.browser.Utils.getFlowName()+ File.separator;
			
		}
		
		return filePath;
	}

	/**
	 * Creates a {@link ScriptUrlInfo} for every tracked URL of each page
	 * in the given map and writes them to the url_info.list file.
	 */
	public void generateUrlInfoListDetail(File folderPath, Map pageTrackers){
		Utils.scriptLog.debugLog(className, "generateUrlInfoListDetail", "", "", "method called");

		Vector urlInfolist = new Vector();
		
		// Both lists are fetched once and then reused for the pause check of every page.
		ArrayList pauseTimes = PauseResumeUtils.getCopy(Utils.getPauseTimeList());
		ArrayList resumeTimes = PauseResumeUtils.getCopy(Utils.getResumeTimeList());
		
		try {
				//Iterating through HashMap of URLTracker
				for (int pageindex = 0; pageindex < pageTrackers.size(); pageindex++) {
					String pageName = Utils.pageName.get(pageindex); 
					List<URLTracker> trackerlist = (List<URLTracker>) pageTrackers.get(pageName);
					if(PauseResumeUtils.checkPauseResumeStatus(Utils.getTimeStampForPageInLong(pageTrackers,pageName), pauseTimes, resumeTimes)){
						continue;
					}
					for (int paratrackerpos = 0; paratrackerpos < trackerlist.size(); paratrackerpos++) {

						URLTracker tracker = trackerlist.get(paratrackerpos);
						ScriptUrlInfo scriptUrlInfo = new ScriptUrlInfo();
						Map<String, String> responseHeadersMap = new HashMap<String, String>();
						 List responseHeadersList = tracker.getResponseHeadersList();
							
						   if(null != responseHeadersList ){
							   for(int i = 0; i < responseHeadersList.size(); i++){
								   String header = (String) responseHeadersList.get(i);
								   // Splitting at the first colon only keeps colons in the value:
								   // "Date: Mon, 10:00" maps "Date" to "Mon, 10:00". A repeated
								   // header name keeps its last value. A line without a colon
								   // throws at headerarr[1], and the outer catch then stops the
								   // whole list from being written.
								   String[] headerarr = header.split(":",2);
								   responseHeadersMap.put(headerarr[0].trim(), headerarr[1].trim());
							   }
						   }
						   

						setContentTypeAndLegth(responseHeadersMap, scriptUrlInfo);
						setPageMethodAndSnapShotFromTrackerToScriptUrlInfo(paratrackerpos, pageName, scriptUrlInfo, tracker);
						setDumpAndFilePath(paratrackerpos, pageName, scriptUrlInfo, tracker.getUrl());
						// Entries are numbered by the running list size, so numbers continue
						// across pages (1, 2, 3 and so on) and do not restart per page.
						urlInfolist.add(scriptUrlInfo.toString(urlInfolist.size() + 1));
					}
					
					String dumpFilePath = folderPath + File.separator + "dump"+ File.separator+Utils.getFlowName();
					// Runs after the page's trackers are listed and rewrites URLs inside
					// <folder>/dump/<flow>/<page>.html.
					chromeParserForMainURLDump.updateUrlOfEmbeddedUrlsOfWebpageDump(dumpFilePath, pageName+".html");
				}
			
			// Written only after every page is processed, so any exception earlier leaves no list
			// file.
			ScriptUrlBean.writeToFile(folderPath + File.separator + "dump"+ File.separator+Utils.getFlowName()+"/url_info.list", urlInfolist);
			
			String resourcesFolderPath	= folderPath + File.separator + "dump"+ File.separator+Utils.getFlowName()+ File.separator+"resources";
			chromeParserForMainURLDump.updateUrlOfResourceImages(resourcesFolderPath);
		} catch (Exception e) {
			Utils.scriptLog.stackTraceLog(className, "generateUrlInfoListDetail", "", "",
					"Exception in creating url_info.list file ", e);
		}
	}
	private void setEmbeddedUrlPath(int paratrackerpos, String pageName, ScriptUrlInfo scriptUrlInfo,
									String luri) {

		if (paratrackerpos != 0) {
			String rtype = "resources";
			String filepath = "";
			String ruri = "";
			
			int index = luri.indexOf("?");
			int end = luri.length();
			if(index!= -1){
				end = index;
				ruri = luri.substring(0, luri.indexOf("?"));
			}
			else
				ruri = luri;
			
			int start = ruri.lastIndexOf("/") + 1;
			
			filepath = ruri.substring(start, end);
			
			if (filepath.equals(""))
				scriptUrlInfo.setUrlFilePath(pageName + ".html");
			else {
				filepath = ScriptUtilsBean.getParsedPath(filepath, false);
				scriptUrlInfo.setUrlFilePath(rtype + "/" + filepath);
			}
		}
	}
	/**
	 * Setting page and url and snapshot details from tracker date to scriptUrlInfo
	 * @param paratrackerpos
	 * @param scriptpagename
	 * @param scriptUrlInfo
	 * @param urltracker
	 */
	private void setPageMethodAndSnapShotFromTrackerToScriptUrlInfo(int paratrackerpos, String scriptpagename,
									ScriptUrlInfo scriptUrlInfo, URLTracker urltracker){
		// Logs under the caller's method name, generateUrlInfoListDetail.
		Utils.scriptLog.debugLog(className, "generateUrlInfoListDetail", "", "", "ScriptparsingData ="
				+ urltracker.getUrl());

		scriptUrlInfo.setUrl(urltracker.getUrl());
		scriptUrlInfo.setPageName(scriptpagename);
		scriptUrlInfo.setSnapShotAfterAction(urltracker.getSnapshotImageAfterAction());
		scriptUrlInfo.setSnapShotBeforAction(urltracker.getSnapshotImageBeforeAction());
	
		scriptUrlInfo.setMethod(urltracker.getRequestMethod());
		// The inline id is the tracker's position within its page, where 0 is the page's main URL.
		scriptUrlInfo.setInlineUrlId(paratrackerpos);		
		
		scriptUrlInfo.setStatusCode(urltracker.getResponseCode());
		
		// Time is set only when both header lists are present; otherwise it keeps whatever value
		// ScriptUrlInfo starts with.
		if(urltracker.getResponseHeadersList() != null &&  urltracker.getRequestHeadersList() != null){
			//Tracker times are in milliseconds so converting it into seconds.
			scriptUrlInfo.setTime(Utils.convertToSecond(urltracker.getEndTime() - urltracker.getStartTime()));
		}
	}

	/**
	 * setting url type,url file path, root path, dump path and host
	 * @param paratrackerpos
	 * @param pageName
	 * @param scriptUrlInfo
	 * @param luri
	 */
	public void setDumpAndFilePath(int paratrackerpos, String pageName, ScriptUrlInfo scriptUrlInfo, String luri){
		// Position 0 is the page's main URL and points at <page>.html from root "./". Every later
		// position is an embedded resource under /resources/ with root "./../". Host is "/" in
		// both cases.
		if (paratrackerpos == 0) {
			scriptUrlInfo.setUrlType(true);
			scriptUrlInfo.setUrlFilePath(pageName + ".html");
			scriptUrlInfo.setRootPath("./");
			scriptUrlInfo.setDumpPath("/");
		} else {
			setEmbeddedUrlPath(paratrackerpos, pageName, scriptUrlInfo, luri);
			scriptUrlInfo.setRootPath("./../");
				scriptUrlInfo.setDumpPath("/resources/");
		}
		scriptUrlInfo.setHost("/");
		
	}
	/**
	 * Content-Type is matched case-sensitively but Content-Length case-insensitively, so
	 * "content-type" is not picked up. A non-numeric length throws NumberFormatException, which
	 * generateUrlInfoListDetail's catch handles. Missing headers leave the fields untouched.
	 */
	private void setContentTypeAndLegth(Map<String, String> responseHeaders, ScriptUrlInfo scriptUrlInfo){
		
		Set headerKeySet = responseHeaders.keySet();
		String[] keys = (String[]) headerKeySet.toArray(new String[headerKeySet.size()]);

		String value;
		for (int loop = 0; loop < responseHeaders.size(); loop++) {
			String name = keys[loop];
			value = responseHeaders.get(name);

			if (name.equals("Content-Type")) {
				scriptUrlInfo.setContentType(value);
			}
			if (name.equalsIgnoreCase("Content-Length")) {
				
				scriptUrlInfo.setBodySize(Integer.parseInt(value));
			}
		}
	}
	
	/**
	 * Creates the progress bar for the given frame
	 * @param root
	 * @return
	 */
	public ProgressBar createProgressBar(ChromeMainFrame root) {

		// Overwrites the shared field, so this bar is the one downloadWebpage later hides.
		progressBar = new ProgressBar(root, -1L, "Please wait browser is loading...");
		progressBar.setLabelMsg("Page is loading...");

		return progressBar;
	}
	/**
	 * Return progress bar
	 * @return
	 */
	public ProgressBar getProgressBar() {

		return progressBar;
	}
	/**
	 * Same as createProgressBar, but for any JFrame; it also replaces the shared field.
	 */
	public ProgressBar getProgressBarForPopUpWindow(JFrame root){
		progressBar = new ProgressBar(root, -1L, "Please wait browser is loading...");
		progressBar.setLabelMsg("Page is loading...");
		return progressBar;
	}
	
}
