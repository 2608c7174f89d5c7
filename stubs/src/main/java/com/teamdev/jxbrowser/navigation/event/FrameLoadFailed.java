// Stand-in for the JxBrowser 7 API: a frame failed to load.
package com.teamdev.jxbrowser.navigation.event;

public interface FrameLoadFailed {
}
