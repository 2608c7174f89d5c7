// Stand-in for the JxBrowser 7 API: an observer of events.
package com.teamdev.jxbrowser.event;

@FunctionalInterface
public interface Observer<T> {
	void on(T event);
}
