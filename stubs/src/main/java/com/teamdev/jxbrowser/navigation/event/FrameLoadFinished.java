// Stand-in for the JxBrowser 7 API: a frame and its resources are loaded.
package com.teamdev.jxbrowser.navigation.event;

import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.Navigation;

public interface FrameLoadFinished {
	Frame frame();

	Navigation navigation();
}
