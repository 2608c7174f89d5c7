// Stand-in for the JxBrowser 7 API: the browser engine; it owns the browsers and the network, cookie, proxy and permission services.
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.cookie.CookieStore;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.internal.EngineImpl;
import com.teamdev.jxbrowser.net.HttpCache;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.net.proxy.Proxy;
import com.teamdev.jxbrowser.permission.Permissions;

public interface Engine {
	static Engine newInstance(EngineOptions options) {
		return new EngineImpl(options);
	}

	void close();

	CookieStore cookieStore();

	HttpCache httpCache();

	Network network();

	Browser newBrowser();

	<E> void on(Class<E> eventClass, Observer<E> observer);

	EngineOptions options();

	Permissions permissions();

	Proxy proxy();
}
