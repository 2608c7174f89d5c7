// Stand-in for the JxBrowser 7 API: a page asks for a permission (a script calls getUserMedia).
package com.teamdev.jxbrowser.permission.callback;

import com.teamdev.jxbrowser.permission.PermissionType;

public interface RequestPermissionCallback {
	void on(Params params, Action tell);

	interface Params {
		PermissionType permissionType();
	}

	interface Action {
		void grant();
	}
}
