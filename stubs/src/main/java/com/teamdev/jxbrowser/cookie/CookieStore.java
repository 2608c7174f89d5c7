// Stand-in for the JxBrowser 7 API: the cookies of an engine; they are sent with matching requests.
package com.teamdev.jxbrowser.cookie;

public interface CookieStore {
	void deleteAll();

	void persist();

	void set(Cookie cookie);
}
