/* Stand-in for the JExplorer API: handler of Internet Explorer window events. */
package com.jniwrapper.win32.ie.event;

import com.jniwrapper.win32.ie.WebBrowser;
import java.awt.Dimension;

public interface WebBrowserEventsHandler {
	boolean beforeFileDownload();

	boolean beforeNavigate(WebBrowser browser, String url, String targetFrameName, String postData, String headers);

	Dimension clientAreaSizeRequested(Dimension size);

	boolean navigationErrorOccured(WebBrowser browser, String url, String frameName, StatusCode statusCode);

	boolean windowClosing(boolean isChildWindow);
}
