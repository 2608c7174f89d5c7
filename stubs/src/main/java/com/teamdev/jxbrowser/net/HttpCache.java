// Stand-in for the JxBrowser 7 API: the HTTP cache of an engine.
package com.teamdev.jxbrowser.net;

public interface HttpCache {
	void clear();
}
