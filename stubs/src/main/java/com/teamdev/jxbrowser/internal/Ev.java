// Stand-in for the JxBrowser 7 API: one object type for the events and callback parameters; each fired under the interface it is given as.
package com.teamdev.jxbrowser.internal;

import java.util.List;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.CertificateErrorCallback;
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
import com.teamdev.jxbrowser.engine.event.EngineClosed;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.js.ConsoleMessage;
import com.teamdev.jxbrowser.navigation.Navigation;
import com.teamdev.jxbrowser.navigation.callback.StartNavigationCallback;
import com.teamdev.jxbrowser.navigation.event.FrameDocumentLoadFinished;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.LoadFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationStarted;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.NetError;
import com.teamdev.jxbrowser.net.UploadData;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.UrlRequestStatus;
import com.teamdev.jxbrowser.net.callback.AuthenticateCallback;
import com.teamdev.jxbrowser.net.callback.BeforeSendUploadDataCallback;
import com.teamdev.jxbrowser.net.callback.BeforeStartTransactionCallback;
import com.teamdev.jxbrowser.net.callback.BeforeUrlRequestCallback;
import com.teamdev.jxbrowser.net.callback.CanGetCookiesCallback;
import com.teamdev.jxbrowser.net.callback.CanSetCookieCallback;
import com.teamdev.jxbrowser.net.callback.ReceiveHeadersCallback;
import com.teamdev.jxbrowser.net.callback.VerifyCertificateCallback;
import com.teamdev.jxbrowser.net.event.RequestCompleted;
import com.teamdev.jxbrowser.net.event.ResponseBytesReceived;
import com.teamdev.jxbrowser.permission.PermissionType;
import com.teamdev.jxbrowser.permission.callback.RequestPermissionCallback;
import com.teamdev.jxbrowser.ui.Point;
import com.teamdev.jxbrowser.ui.Rect;

public class Ev implements BrowserClosed, ConsoleMessageReceived, ConsoleMessage, StatusChanged, TitleChanged,
		EngineClosed, NavigationStarted, NavigationFinished, FrameDocumentLoadFinished, FrameLoadFinished,
		LoadFinished, FrameLoadFailed, RequestCompleted, ResponseBytesReceived, CertificateErrorCallback.Params,
		CreatePopupCallback.Params, InjectCssCallback.Params, InjectJsCallback.Params, OpenFileCallback.Params,
		OpenFilesCallback.Params, OpenPopupCallback.Params, ShowContextMenuCallback.Params,
		StartNavigationCallback.Params, RequestPermissionCallback.Params, AuthenticateCallback.Params,
		BeforeSendUploadDataCallback.Params, BeforeStartTransactionCallback.Params, BeforeUrlRequestCallback.Params,
		CanGetCookiesCallback.Params, CanSetCookieCallback.Params, ReceiveHeadersCallback.Params,
		VerifyCertificateCallback.Params {
	public BrowserImpl browser, popup;
	public FrameImpl frame;
	/** The url, or the title, status or message text. */
	public String url, text = "";
	public boolean main = true, errorPage, proxy;
	public Box box = new Box(0, 0, 0, 0);
	public List<String> extensions = List.of();
	public NetError error = NetError.OK;
	public UrlRequestStatus status = UrlRequestStatus.URL_REQUEST_STATUS_SUCCESS;
	public int code;
	public Request request;
	public byte[] data;
	public List<HttpHeader> headers;
	public UploadData upload;
	public PermissionType permission;

	public Ev(BrowserImpl browser, FrameImpl frame, String url) {
		this.browser = browser;
		this.frame = frame;
		this.url = url;
	}

	public ConsoleMessage consoleMessage() {
		return this;
	}

	public String message() {
		return text;
	}

	public String statusText() {
		return text;
	}

	public String title() {
		return text;
	}

	public Browser browser() {
		return browser;
	}

	public String url() {
		return url;
	}

	public boolean isInMainFrame() {
		return main;
	}

	public boolean isMainFrame() {
		return main;
	}

	/**
	 * Always false in this stub, so observers never see a same-document navigation, whereas
	 * JxBrowser reports true for one, such as a jump to a fragment within the page.
	 */
	public boolean isSameDocument() {
		return false;
	}

	public boolean isErrorPage() {
		return errorPage;
	}

	public Frame frame() {
		return frame;
	}

	public Navigation navigation() {
		// The browser object serves as its own Navigation here, whereas a JxBrowser browser hands
		// out a separate Navigation object through navigation().
		return browser;
	}

	public NetError errorCode() {
		return error;
	}

	public NetError error() {
		return error;
	}

	/**
	 * Gives the text field, a String, instead of the certificate object that JxBrowser passes with
	 * a certificate error.
	 */
	public Object certificate() {
		return text;
	}

	public int responseCode() {
		return code;
	}

	public UrlRequestStatus status() {
		return status;
	}

	public UrlRequest urlRequest() {
		return request;
	}

	public byte[] data() {
		return data;
	}

	public List<String> acceptableExtensions() {
		return extensions;
	}

	public String filterDescription() {
		return text;
	}

	public Rect initialBounds() {
		return box;
	}

	public Browser popupBrowser() {
		return popup;
	}

	public Point location() {
		return box;
	}

	public PermissionType permissionType() {
		return permission;
	}

	public boolean isProxy() {
		return proxy;
	}

	public UploadData uploadData() {
		return upload;
	}

	public List<HttpHeader> httpHeaders() {
		return headers;
	}

	public String statusLine() {
		return text;
	}
}
