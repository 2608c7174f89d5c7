/* Stand-in for the JxBrowser 2 API: what to do on a security problem. */
package com.teamdev.jxbrowser.security;

public enum HttpSecurityAction {
	CONTINUE, ABORT
}
