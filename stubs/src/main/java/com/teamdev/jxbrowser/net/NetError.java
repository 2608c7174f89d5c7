// Stand-in for the JxBrowser 7 API: network error codes.
package com.teamdev.jxbrowser.net;

public enum NetError {
	OK(0), FAILED(-2), ABORTED(-3), CACHE_MISS(-400), CERT_AUTHORITY_INVALID(-202);

	private final int number;

	NetError(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}

	public Object getValueDescriptor() {
		return name();
	}
}
