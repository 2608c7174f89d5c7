/* Stand-in for the JavaXPCOM API: makes channels. */
package org.mozilla.interfaces;

public interface nsIIOService extends nsISupports {
	nsISupports newChannelFromURI(nsIURI uri);
}
