// Stand-in for the JxBrowser 7 API: an ArrayBuffer passed from the page.
package com.teamdev.jxbrowser.js;

public interface JsArrayBuffer {
	byte[] bytes();
}
