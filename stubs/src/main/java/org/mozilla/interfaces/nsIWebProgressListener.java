/* Stand-in for the JavaXPCOM API: told of loading progress. */
package org.mozilla.interfaces;

public interface nsIWebProgressListener extends nsISupports {
	void onLocationChange(nsIWebProgress progress, nsIRequest request, nsIURI location);

	void onProgressChange(nsIWebProgress progress, nsIRequest request, int curSelf, int maxSelf, int curTotal, int maxTotal);

	void onSecurityChange(nsIWebProgress progress, nsIRequest request, long state);

	void onStateChange(nsIWebProgress progress, nsIRequest request, long flags, long status);

	void onStatusChange(nsIWebProgress progress, nsIRequest request, long status, String message);
}
