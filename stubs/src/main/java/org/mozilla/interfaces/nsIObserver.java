/* Stand-in for the JavaXPCOM API: is notified of topics. */
package org.mozilla.interfaces;

public interface nsIObserver extends nsISupports {
	void observe(nsISupports subject, String topic, String data);
}
