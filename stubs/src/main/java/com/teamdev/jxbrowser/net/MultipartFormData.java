// Stand-in for the JxBrowser 7 API: a multipart form body.
package com.teamdev.jxbrowser.net;

import java.util.List;
import java.util.Optional;

public interface MultipartFormData extends UploadData {
	byte[] bytes();

	List<Pair> data();

	interface Pair {
		Optional<File> fileValue();
	}
}
