// Stand-in for the JxBrowser 7 API: the document of a frame. The create methods make the events a test dispatches to play a user action.
package com.teamdev.jxbrowser.dom;

import java.util.Optional;

import com.teamdev.jxbrowser.dom.event.Event;
import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.dom.event.KeyEvent;
import com.teamdev.jxbrowser.dom.event.MouseEvent;
import com.teamdev.jxbrowser.frame.Frame;

public interface Document extends Node {
	Optional<Element> documentElement();

	Frame frame();

	Event createEvent(EventType type);

	MouseEvent createMouseEvent(EventType type, MouseEvent.Button button, int clickCount, int x, int y);

	KeyEvent createKeyEvent(EventType type, DomKeyCode keyCode);
}
