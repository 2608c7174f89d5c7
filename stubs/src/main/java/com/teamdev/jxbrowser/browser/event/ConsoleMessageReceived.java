// Stand-in for the JxBrowser 7 API: a message the page wrote to the console.
package com.teamdev.jxbrowser.browser.event;

import com.teamdev.jxbrowser.js.ConsoleMessage;

public interface ConsoleMessageReceived {
	ConsoleMessage consoleMessage();
}
