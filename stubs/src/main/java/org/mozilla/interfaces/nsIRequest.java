/* Stand-in for the JavaXPCOM API: a load request. */
package org.mozilla.interfaces;

public interface nsIRequest extends nsISupports {
	String getName();
}
