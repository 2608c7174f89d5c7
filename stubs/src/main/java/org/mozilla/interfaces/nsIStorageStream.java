/* Stand-in for the JavaXPCOM API: a memory buffer written through an output stream and read through new input streams. */
package org.mozilla.interfaces;

public interface nsIStorageStream extends nsISupports {
	void init(long segmentSize, long maxSize, nsISupports allocator);

	nsIOutputStream getOutputStream(int position);

	nsIInputStream newInputStream(int position);
}
