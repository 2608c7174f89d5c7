/* Stand-in for the JxBrowser 2 API: decides on HTTPS security problems. */
package com.teamdev.jxbrowser.security;

import java.util.Set;

public interface HttpSecurityHandler {
	HttpSecurityAction onSecurityProblem(Set<SecurityProblem> problems);
}
