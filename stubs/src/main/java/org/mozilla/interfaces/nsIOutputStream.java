/* Stand-in for the JavaXPCOM API: a byte sink. */
package org.mozilla.interfaces;

public interface nsIOutputStream extends nsISupports {
}
