/*
 * Implements the embedded browser's window event callbacks with fixed answers. Every boolean
 * callback returns false and clientAreaSizeRequested returns null. Only beforeNavigate does more:
 * it logs the lengths of the post data and headers when they are present.
 */
package com.ixrorio.browser;

import com.jniwrapper.win32.ie.WebBrowser;
import com.jniwrapper.win32.ie.event.StatusCode;
import com.jniwrapper.win32.ie.event.WebBrowserEventsHandler;

import java.awt.Dimension;

public class IxrorioWindowEventListener implements WebBrowserEventsHandler {
    
	private String className =  "IxrorioWindowEventListener";
	
	public boolean beforeFileDownload() {
		return false;
	}

	/**
	 * Only the lengths are logged, not the post data or header contents; a null argument is
	 * skipped.
	 */
	public boolean beforeNavigate(WebBrowser webBrowser, String url, String frameName, String postData, String headers) {
		Utils.scriptLog.debugLog(className, "beforeNavigate", "", "", "Method Called.");
		if(null != postData){
			Utils.scriptLog.debugLog(className, "beforeNavigate", "", "", "postData length = " + postData.length());
		}
		if(null != headers){
			Utils.scriptLog.debugLog(className, "beforeNavigate", "", "", "headers length = " + headers.length());
		}
               
		return false;
	}

	public Dimension clientAreaSizeRequested(Dimension dimension) {
		return null;
	}

	public boolean navigationErrorOccured(WebBrowser webBrowser, String url, String frameName, StatusCode statusCode) {
		return false;
	}

	public boolean windowClosing(boolean childWindow) {
		return false;
	}


}
