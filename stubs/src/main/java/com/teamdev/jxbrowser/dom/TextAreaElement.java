// Stand-in for the JxBrowser 7 API: a textarea element with its live value.
package com.teamdev.jxbrowser.dom;

public interface TextAreaElement extends Element {
	String value();

	void value(String value);
}
