// Stand-in for the JxBrowser 7 API: a picture of a browser.
package com.teamdev.jxbrowser.ui;

public interface Bitmap {
	Size size();
}
