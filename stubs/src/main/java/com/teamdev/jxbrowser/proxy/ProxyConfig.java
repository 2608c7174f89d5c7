/* Stand-in for the JxBrowser 2 API: the proxies the browsers use; hosts named in the exceptions go direct. */
package com.teamdev.jxbrowser.proxy;

import java.util.EnumMap;
import java.util.Map;

public class ProxyConfig {
	public final Map<ServerType, ProxyServer> proxies = new EnumMap<>(ServerType.class);
	private final Map<ServerType, AuthenticationHandler> handlers = new EnumMap<>(ServerType.class);
	public String exceptions = "";

	public void setExceptions(String exceptions) {
		this.exceptions = exceptions;
	}

	public void setProxy(ServerType type, ProxyServer server) {
		proxies.put(type, server);
	}

	public void setAuthenticationHandler(ServerType type, AuthenticationHandler handler) {
		handlers.put(type, handler);
	}
}
