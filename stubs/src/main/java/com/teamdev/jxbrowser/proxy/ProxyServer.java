/* Stand-in for the JxBrowser 2 API: a proxy host and port. */
package com.teamdev.jxbrowser.proxy;

public class ProxyServer {
	public final String host;
	public final int port;

	public ProxyServer(String host, int port) {
		this.host = host;
		this.port = port;
	}
}
