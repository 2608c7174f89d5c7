// Stand-in for the JxBrowser 7 API: a node that takes event listeners; dispatch runs the capture, target and bubble phases.
package com.teamdev.jxbrowser.dom.event;

import com.teamdev.jxbrowser.event.Observer;

public interface EventTarget {
	void addEventListener(EventType type, Observer<Event> listener, boolean useCapture);

	void removeEventListener(EventType type, Observer<Event> listener, boolean useCapture);

	boolean dispatch(Event event);
}
