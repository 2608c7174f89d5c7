/* Stand-in for the JavaXPCOM API: a byte source. */
package org.mozilla.interfaces;

public interface nsIInputStream extends nsISupports {
	long available();
}
