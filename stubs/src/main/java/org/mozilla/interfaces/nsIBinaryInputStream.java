/* Stand-in for the JavaXPCOM API: reads bytes from an input stream. */
package org.mozilla.interfaces;

public interface nsIBinaryInputStream extends nsISupports {
	void setInputStream(nsIInputStream stream);

	byte[] readByteArray(long length);

	void close();
}
