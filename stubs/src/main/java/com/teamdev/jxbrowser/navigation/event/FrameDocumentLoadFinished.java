// Stand-in for the JxBrowser 7 API: the document of a frame is loaded.
package com.teamdev.jxbrowser.navigation.event;

import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.Navigation;

public interface FrameDocumentLoadFinished {
	Frame frame();

	Navigation navigation();
}
