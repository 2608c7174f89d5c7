// Stand-in for the JxBrowser 7 API: DOM event types by name.
package com.teamdev.jxbrowser.dom.event;

public final class EventType {
	public static final EventType BLUR = new EventType("blur");
	public static final EventType CHANGE = new EventType("change");
	public static final EventType CLICK = new EventType("click");
	public static final EventType DOUBLE_CLICK = new EventType("dblclick");
	public static final EventType FOCUS = new EventType("focus");
	public static final EventType KEY_DOWN = new EventType("keydown");
	public static final EventType MOUSE_DOWN = new EventType("mousedown");
	public static final EventType MOUSE_OVER = new EventType("mouseover");
	public static final EventType SUBMIT = new EventType("submit");

	private final String value;

	private EventType(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
