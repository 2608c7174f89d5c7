/* Stand-in for the JxBrowser 2 API: the cookies a browser keeps and sends. */
package com.teamdev.jxbrowser;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

public class CookieStorage {
	final CookieManager manager = new CookieManager();

	public List getCookies() {
		return manager.getCookieStore().getCookies();
	}

	public void deleteCookie(List cookies) {
		for (Object c : new ArrayList<>(cookies)) {
			manager.getCookieStore().remove(null, (HttpCookie) c);
		}
	}
}
