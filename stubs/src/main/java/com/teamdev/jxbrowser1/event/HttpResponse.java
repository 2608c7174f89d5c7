/* Stand-in for the JxBrowser 1 API: an observed HTTP response. */
package com.teamdev.jxbrowser1.event;

import java.util.Map;

public interface HttpResponse {
	int getStatus();

	String getStatusText();

	Map<String, String> getHeaders();
}
