// Stand-in for the JxBrowser 7 API: a DOM event.
package com.teamdev.jxbrowser.dom.event;

import java.util.Optional;

public interface Event {
	Optional<EventTarget> currentTarget();

	Optional<EventTarget> target();

	EventType type();
}
