// Stand-in for the JxBrowser 7 API: called when the document element of a frame has been created.
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.internal.Reply;

public interface InjectJsCallback {
	Response on(Params params);

	interface Params {
		Frame frame();
	}

	interface Response {
		static Response proceed() {
			return new Reply("proceed", null);
		}
	}
}
