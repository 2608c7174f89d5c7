/* Stand-in for the JavaXPCOM API: lets a listener be put in front of a channel's stream listener. */
package org.mozilla.interfaces;

public interface nsITraceableChannel extends nsISupports {
	nsIStreamListener setNewListener(nsIStreamListener listener);
}
