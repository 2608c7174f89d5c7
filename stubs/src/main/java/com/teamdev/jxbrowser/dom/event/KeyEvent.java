// Stand-in for the JxBrowser 7 API: a keyboard event.
package com.teamdev.jxbrowser.dom.event;

import com.teamdev.jxbrowser.dom.DomKeyCode;

public interface KeyEvent extends Event {
	DomKeyCode domKeyCode();
}
