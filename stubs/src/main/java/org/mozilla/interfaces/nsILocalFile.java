/* Stand-in for the JavaXPCOM API: a file on disk. */
package org.mozilla.interfaces;

public interface nsILocalFile extends nsISupports {
	void initWithPath(String path);

	boolean exists();

	void create(long type, long permissions);
}
