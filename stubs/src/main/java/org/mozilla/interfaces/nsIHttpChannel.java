/* Stand-in for the JavaXPCOM API: an HTTP request and its response. */
package org.mozilla.interfaces;

public interface nsIHttpChannel extends nsISupports {
	nsISupports getNotificationCallbacks();

	String getRequestMethod();

	String getRequestHeader(String name);

	void setRequestHeader(String name, String value, boolean merge);

	nsIURI getURI();

	long getResponseStatus();

	String getResponseStatusText();

	String getResponseHeader(String name);
}
