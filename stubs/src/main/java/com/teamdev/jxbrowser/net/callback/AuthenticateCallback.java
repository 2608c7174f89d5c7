// Stand-in for the JxBrowser 7 API: a server or proxy asks for credentials (401/407); the answer may come later from another thread.
package com.teamdev.jxbrowser.net.callback;

public interface AuthenticateCallback {
	void on(Params params, Action action);

	interface Params {
		boolean isProxy();
	}

	interface Action {
		void authenticate(String user, String password);

		void cancel();
	}
}
