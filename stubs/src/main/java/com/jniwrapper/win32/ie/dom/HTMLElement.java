/* Stand-in for the JExplorer API: an Internet Explorer element. */
package com.jniwrapper.win32.ie.dom;

import java.awt.Color;

public interface HTMLElement {
	void setBorder(Color color);

	void click();

	void setText(String text);

	String getText();
}
