/* Stand-in for the JxBrowser 2 API: told of status text changes. */
package com.teamdev.jxbrowser.events;

public interface StatusListener {
	void statusChanged(StatusChangedEvent event);
}
