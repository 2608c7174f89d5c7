/* Stand-in for the JavaXPCOM API: a URI. */
package org.mozilla.interfaces;

public interface nsIURI extends nsISupports {
	String getPath();

	String getScheme();

	String getHostPort();

	String getHost();

	int getPort();
}
