// Stand-in for the JxBrowser 7 API: a console message.
package com.teamdev.jxbrowser.js;

public interface ConsoleMessage {
	String message();
}
