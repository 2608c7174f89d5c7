/* Stand-in for the JavaXPCOM API: a loading progress source. */
package org.mozilla.interfaces;

public interface nsIWebProgress extends nsISupports {
}
