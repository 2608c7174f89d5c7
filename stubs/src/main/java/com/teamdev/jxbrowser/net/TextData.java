// Stand-in for the JxBrowser 7 API: a text body.
package com.teamdev.jxbrowser.net;

public interface TextData extends UploadData {
	String data();
}
