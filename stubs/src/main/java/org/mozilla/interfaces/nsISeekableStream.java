/* Stand-in for the JavaXPCOM API: a stream whose position can be read and set. */
package org.mozilla.interfaces;

public interface nsISeekableStream extends nsISupports {
	long tell();

	void seek(int whence, long offset);
}
