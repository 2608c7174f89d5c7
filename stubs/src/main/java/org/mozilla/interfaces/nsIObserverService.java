/* Stand-in for the JavaXPCOM API: registers observers of topics. */
package org.mozilla.interfaces;

public interface nsIObserverService extends nsISupports {
	void addObserver(nsIObserver observer, String topic, boolean weak);

	void removeObserver(nsIObserver observer, String topic);
}
