/* Stand-in for the JavaXPCOM API: the body a channel uploads. */
package org.mozilla.interfaces;

public interface nsIUploadChannel extends nsISupports {
	nsIInputStream getUploadStream();
}
