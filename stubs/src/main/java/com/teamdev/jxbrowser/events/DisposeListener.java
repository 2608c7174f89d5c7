/* Stand-in for the JxBrowser 2 API: told when a browser is disposed. */
package com.teamdev.jxbrowser.events;

public interface DisposeListener {
	void browserDisposed(DisposeEvent event);
}
