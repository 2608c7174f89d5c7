/* Stand-in for the JxBrowser 2 API: supplies a proxy login. */
package com.teamdev.jxbrowser.proxy;

public interface AuthenticationHandler {
	ProxyServerLogin authenticationRequired(ServerType type);
}
