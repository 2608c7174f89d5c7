// Stand-in for the JxBrowser 7 API: a DOM event; a mouse or key event when made by createMouseEvent or createKeyEvent.
package com.teamdev.jxbrowser.internal;

import java.util.Optional;

import com.teamdev.jxbrowser.dom.DomKeyCode;
import com.teamdev.jxbrowser.dom.event.Event;
import com.teamdev.jxbrowser.dom.event.EventTarget;
import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.dom.event.KeyEvent;
import com.teamdev.jxbrowser.dom.event.MouseEvent;
import com.teamdev.jxbrowser.ui.Point;

public class DomEvent implements Event {
	final EventType type;
	DomNode target, current;

	DomEvent(EventType type) {
		this.type = type;
	}

	public Optional<EventTarget> currentTarget() {
		return Optional.ofNullable(current);
	}

	public Optional<EventTarget> target() {
		return Optional.ofNullable(target);
	}

	public EventType type() {
		return type;
	}

	public static class Mouse extends DomEvent implements MouseEvent {
		final Button button;
		final int clickCount;
		final Box location;

		Mouse(EventType type, Button button, int clickCount, Box location) {
			super(type);
			this.button = button;
			this.clickCount = clickCount;
			this.location = location;
		}

		public Button button() {
			return button;
		}

		public int clickCount() {
			return clickCount;
		}

		public Point clientLocation() {
			return location;
		}
	}

	public static class Key extends DomEvent implements KeyEvent {
		final DomKeyCode code;

		Key(EventType type, DomKeyCode code) {
			super(type);
			this.code = code;
		}

		public DomKeyCode domKeyCode() {
			return code;
		}
	}
}
