// Stand-in for the JxBrowser 7 API: raw request body.
package com.teamdev.jxbrowser.net;

public interface ByteData extends UploadData {
	byte[] bytes();
}
