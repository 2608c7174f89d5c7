// Stand-in for the JxBrowser 7 API: an input element with its live value.
package com.teamdev.jxbrowser.dom;

public interface InputElement extends Element {
	String value();

	void value(String value);
}
