// Stand-in for the JxBrowser 7 API: the answer of a callback: a response made by a static factory, or an action the project calls, maybe later and from another thread.
package com.teamdev.jxbrowser.internal;

import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import com.teamdev.jxbrowser.browser.callback.CertificateErrorCallback;
import com.teamdev.jxbrowser.browser.callback.CreatePopupCallback;
import com.teamdev.jxbrowser.browser.callback.InjectCssCallback;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.browser.callback.OpenFileCallback;
import com.teamdev.jxbrowser.browser.callback.OpenFilesCallback;
import com.teamdev.jxbrowser.browser.callback.OpenPopupCallback;
import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback;
import com.teamdev.jxbrowser.navigation.callback.StartNavigationCallback;
import com.teamdev.jxbrowser.net.callback.AuthenticateCallback;
import com.teamdev.jxbrowser.net.callback.BeforeSendUploadDataCallback;
import com.teamdev.jxbrowser.net.callback.BeforeStartTransactionCallback;
import com.teamdev.jxbrowser.net.callback.BeforeUrlRequestCallback;
import com.teamdev.jxbrowser.net.callback.CanGetCookiesCallback;
import com.teamdev.jxbrowser.net.callback.CanSetCookieCallback;
import com.teamdev.jxbrowser.net.callback.ReceiveHeadersCallback;
import com.teamdev.jxbrowser.net.callback.VerifyCertificateCallback;
import com.teamdev.jxbrowser.permission.callback.RequestPermissionCallback;

public class Reply implements CreatePopupCallback.Response, InjectCssCallback.Response, InjectJsCallback.Response,
		OpenPopupCallback.Response, StartNavigationCallback.Response, BeforeSendUploadDataCallback.Response,
		BeforeStartTransactionCallback.Response, BeforeUrlRequestCallback.Response, CanGetCookiesCallback.Response,
		CanSetCookieCallback.Response, ReceiveHeadersCallback.Response, VerifyCertificateCallback.Response,
		CertificateErrorCallback.Action, OpenFileCallback.Action, OpenFilesCallback.Action,
		ShowContextMenuCallback.Action, AuthenticateCallback.Action, RequestPermissionCallback.Action {
	public volatile String kind;
	public volatile Object value;
	private final CountDownLatch latch = new CountDownLatch(1);
	private final Consumer<Reply> then;

	public Reply(String kind, Object value) {
		this.kind = kind;
		this.value = value;
		then = null;
	}

	/** An action not answered yet; then runs when it is answered. */
	public Reply(Consumer<Reply> then) {
		this.then = then;
	}

	private void answer(String kind, Object value) {
		this.kind = kind;
		this.value = value;
		latch.countDown();
		if (then != null)
			then.accept(this);
	}

	/** Waits for the answer; no answer in time counts as cancel. */
	public Reply await(long seconds) throws InterruptedException {
		if (!latch.await(seconds, TimeUnit.SECONDS))
			kind = "cancel";
		return this;
	}

	public void allow() {
		answer("allow", null);
	}

	public void cancel() {
		answer("cancel", null);
	}

	public void open(Path file) {
		answer("open", new Path[] { file });
	}

	public void open(Path... files) {
		answer("open", files);
	}

	public void close() {
		answer("close", null);
	}

	public void authenticate(String user, String password) {
		answer("authenticate", new String[] { user, password });
	}

	public void grant() {
		answer("grant", null);
	}
}
