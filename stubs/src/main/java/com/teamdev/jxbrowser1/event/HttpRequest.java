/* Stand-in for the JxBrowser 1 API: an observed HTTP request. */
package com.teamdev.jxbrowser1.event;

import java.util.Map;

public interface HttpRequest {
	String getMethod();

	Map<String, String> getHeaders();

	String getHeader(String name);

	String getPOSTData();
}
