// Stand-in for the JxBrowser 7 API: a request body.
package com.teamdev.jxbrowser.net;

public interface UploadData {
}
