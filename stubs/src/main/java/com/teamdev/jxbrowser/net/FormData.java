// Stand-in for the JxBrowser 7 API: a url-encoded form body.
package com.teamdev.jxbrowser.net;

import java.util.List;

public interface FormData extends UploadData {
	List<Pair> data();

	interface Pair {
		String key();

		String value();
	}
}
