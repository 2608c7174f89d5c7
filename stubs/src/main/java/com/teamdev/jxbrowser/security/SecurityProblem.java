/* Stand-in for the JxBrowser 2 API: HTTPS security problems. */
package com.teamdev.jxbrowser.security;

public enum SecurityProblem {
	NOT_TRUSTED_CERTIFICATE
}
