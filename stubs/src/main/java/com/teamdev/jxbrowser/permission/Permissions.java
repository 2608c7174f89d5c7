// Stand-in for the JxBrowser 7 API: the permission service of an engine.
package com.teamdev.jxbrowser.permission;

public interface Permissions {
	<C> void set(Class<C> callbackClass, C callback);
}
