// Stand-in for the JxBrowser 7 API: a file part of a multipart body.
package com.teamdev.jxbrowser.net;

import java.util.Optional;

public interface File {
	Optional<String> pathValue();
}
