// Stand-in for the JxBrowser 7 API: a size.
package com.teamdev.jxbrowser.ui;

public interface Size {
	boolean isEmpty();
}
