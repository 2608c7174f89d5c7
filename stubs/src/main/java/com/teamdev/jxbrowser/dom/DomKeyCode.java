// Stand-in for the JxBrowser 7 API: key codes of key events.
package com.teamdev.jxbrowser.dom;

public enum DomKeyCode {
	TAB, ENTER, UNKNOWN
}
