/* Stand-in for the JavaXPCOM API: saves a URI to a file. */
package org.mozilla.interfaces;

public interface nsIWebBrowserPersist extends nsISupports {
	void saveURI(nsIURI source, nsISupports cacheKey, nsIURI referrer, nsIInputStream postData, String extraHeaders, nsISupports file);
}
