/* Stand-in for the JavaXPCOM API: writes bytes to an output stream. */
package org.mozilla.interfaces;

public interface nsIBinaryOutputStream extends nsISupports {
	void setOutputStream(nsIOutputStream stream);

	void writeByteArray(byte[] bytes, long length);
}
