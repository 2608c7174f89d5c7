/* Stand-in for the JxBrowser 2 API: told when navigations start and finish. */
package com.teamdev.jxbrowser.events;

public interface NavigationListener {
	void navigationStarted(NavigationEvent event);
	void navigationFinished(NavigationFinishedEvent event);
}
