/* Stand-in for the JxBrowser 2 API: told of loading progress. */
package com.teamdev.jxbrowser.events;

public interface ProgressListener {
	void progressChanged(ProgressChangedEvent event);
}
