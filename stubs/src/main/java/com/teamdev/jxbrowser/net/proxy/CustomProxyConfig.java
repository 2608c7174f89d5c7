// Stand-in for the JxBrowser 7 API: proxy rules and bypass list (kept only).
package com.teamdev.jxbrowser.net.proxy;

public final class CustomProxyConfig implements ProxyConfig {
	private CustomProxyConfig() {
	}

	public static CustomProxyConfig newInstance(String rules, String exceptions) {
		return new CustomProxyConfig();
	}
}
