// Stand-in for the JxBrowser 7 API: asks for one file to open (a file input was clicked).
package com.teamdev.jxbrowser.browser.callback;

import java.nio.file.Path;
import java.util.List;

public interface OpenFileCallback {
	void on(Params params, Action tell);

	interface Params {
		List<String> acceptableExtensions();

		String filterDescription();
	}

	interface Action {
		void cancel();

		void open(Path file);
	}
}
