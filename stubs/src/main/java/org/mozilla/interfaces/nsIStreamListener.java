/* Stand-in for the JavaXPCOM API: receives a response body. */
package org.mozilla.interfaces;

public interface nsIStreamListener extends nsISupports {
	void onStartRequest(nsIRequest request, nsISupports context);

	void onStopRequest(nsIRequest request, nsISupports context, long status);

	void onDataAvailable(nsIRequest request, nsISupports context, nsIInputStream stream, long offset, long count);
}
