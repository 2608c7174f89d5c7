// Stand-in for the JxBrowser 7 API: the navigation of a browser: loading, history and load events.
package com.teamdev.jxbrowser.navigation;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.event.Observer;

public interface Navigation {
	Browser browser();

	boolean canGoBack();

	boolean canGoForward();

	void goBack();

	void goForward();

	boolean isLoading();

	/** Starts loading and returns at once; the events come on the loader thread of the browser. */
	void loadUrl(String url);

	<E> void on(Class<E> eventClass, Observer<E> observer);

	void reload();

	<C> void set(Class<C> callbackClass, C callback);

	void stop();
}
