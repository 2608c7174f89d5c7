/* Stand-in for the JxBrowser 2 API: kinds of proxy server. */
package com.teamdev.jxbrowser.proxy;

public enum ServerType {
	HTTP, SSL
}
