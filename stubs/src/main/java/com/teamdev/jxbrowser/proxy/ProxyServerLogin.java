/* Stand-in for the JxBrowser 2 API: a proxy login. */
package com.teamdev.jxbrowser.proxy;

public class ProxyServerLogin {
	public final String userName;
	public final String password;

	public ProxyServerLogin(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}
}
