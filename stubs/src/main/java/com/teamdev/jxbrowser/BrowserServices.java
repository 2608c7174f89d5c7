/* Stand-in for the JxBrowser 2 API: services shared by all browsers. */
package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.proxy.ProxyConfig;

public class BrowserServices {
	private static final BrowserServices instance = new BrowserServices();
	private final ProxyConfig proxyConfig = new ProxyConfig();

	public static BrowserServices getInstance() {
		return instance;
	}

	public ProxyConfig getProxyConfig() {
		return proxyConfig;
	}
}
