// Stand-in for the JxBrowser 7 API: the page and all its frames are loaded.
package com.teamdev.jxbrowser.navigation.event;

import com.teamdev.jxbrowser.navigation.Navigation;

public interface LoadFinished {
	Navigation navigation();
}
