// Stand-in for the JxBrowser 7 API: asks for files to open (a file input with "multiple" was clicked).
package com.teamdev.jxbrowser.browser.callback;

import java.nio.file.Path;
import java.util.List;

public interface OpenFilesCallback {
	void on(Params params, Action tell);

	interface Params {
		List<String> acceptableExtensions();

		String filterDescription();
	}

	interface Action {
		void cancel();

		void open(Path... files);
	}
}
