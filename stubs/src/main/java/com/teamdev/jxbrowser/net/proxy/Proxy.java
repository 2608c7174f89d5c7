// Stand-in for the JxBrowser 7 API: the proxy setting of an engine.
package com.teamdev.jxbrowser.net.proxy;

public interface Proxy {
	void config(ProxyConfig config);
}
