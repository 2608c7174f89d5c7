// Stand-in for the JxBrowser 7 API: an HTTP header.
package com.teamdev.jxbrowser.net;

public final class HttpHeader {
	private final String name, value;

	private HttpHeader(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public static HttpHeader of(String name, String value) {
		return new HttpHeader(name, value);
	}

	public String name() {
		return name;
	}

	public String value() {
		return value;
	}

	@Override
	public String toString() {
		return name + ": " + value;
	}
}
