// Stand-in for the JxBrowser 7 API: the network service of an engine: callbacks and events for every request of its browsers.
package com.teamdev.jxbrowser.net;

import com.teamdev.jxbrowser.event.Observer;

public interface Network {
	<E> void on(Class<E> eventClass, Observer<E> observer);

	<C> void set(Class<C> callbackClass, C callback);
}
