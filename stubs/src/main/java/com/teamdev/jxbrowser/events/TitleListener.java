/* Stand-in for the JxBrowser 2 API: told of title changes. */
package com.teamdev.jxbrowser.events;

public interface TitleListener {
	void titleChanged(TitleChangedEvent event);
}
