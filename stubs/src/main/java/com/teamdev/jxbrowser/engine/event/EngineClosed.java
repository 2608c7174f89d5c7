// Stand-in for the JxBrowser 7 API: fired when an engine is closed, after its browsers.
package com.teamdev.jxbrowser.engine.event;

public interface EngineClosed {
}
