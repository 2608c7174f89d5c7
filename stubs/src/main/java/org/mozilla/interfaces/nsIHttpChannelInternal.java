/* Stand-in for the JavaXPCOM API: internal view of an HTTP channel. */
package org.mozilla.interfaces;

public interface nsIHttpChannelInternal extends nsISupports {
	void getRequestVersion(long[] major, long[] minor);
}
