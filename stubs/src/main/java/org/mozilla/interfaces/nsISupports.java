/* Stand-in for the JavaXPCOM API: root of the XPCOM interfaces. */
package org.mozilla.interfaces;

public interface nsISupports {
	nsISupports queryInterface(String iid);
}
