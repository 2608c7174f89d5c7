// Stand-in for the JxBrowser 7 API: no proxy.
package com.teamdev.jxbrowser.net.proxy;

public final class DirectProxyConfig implements ProxyConfig {
	private DirectProxyConfig() {
	}

	public static DirectProxyConfig newInstance() {
		return new DirectProxyConfig();
	}
}
