// Stand-in for the JxBrowser 7 API: a browser of an engine, with its main frame, navigation and callbacks.
package com.teamdev.jxbrowser.browser;

import java.nio.file.Path;
import java.util.Optional;

import com.teamdev.jxbrowser.devtools.DevTools;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.Navigation;
import com.teamdev.jxbrowser.ui.Bitmap;
import com.teamdev.jxbrowser.zoom.Zoom;

public interface Browser {
	Bitmap bitmap();

	void close();

	DevTools devTools();

	Engine engine();

	boolean isClosed();

	Optional<Frame> mainFrame();

	Navigation navigation();

	<E> void on(Class<E> eventClass, Observer<E> observer);

	void resize(int width, int height);

	boolean saveWebPage(Path file, Path dir, SavePageType type);

	<C> void set(Class<C> callbackClass, C callback);

	BrowserSettings settings();

	String title();

	String url();

	Zoom zoom();
}
