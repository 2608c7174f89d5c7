// Stand-in for the JxBrowser 7 API: proxy rules and bypass list.
package com.teamdev.jxbrowser.net.proxy;

public final class CustomProxyConfig implements ProxyConfig {
	/** "http=host:port;https=host:port" (or "host:port" for every scheme) and the hosts that bypass it ("a.com,*.b.com"). */
	public final String rules, exceptions;

	private CustomProxyConfig(String rules, String exceptions) {
		this.rules = rules;
		this.exceptions = exceptions;
	}

	public static CustomProxyConfig newInstance(String rules, String exceptions) {
		return new CustomProxyConfig(rules, exceptions);
	}
}
