/* Stand-in for the JavaXPCOM API: an XPCOM error. */
package org.mozilla.xpcom;

public class XPCOMException extends RuntimeException {
	public XPCOMException(String message) {
		super(message);
	}
}
