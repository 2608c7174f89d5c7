/* Stand-in for the JExplorer API: an option of a select element. */
package com.jniwrapper.win32.ie.dom;

public interface OptionElement extends HTMLElement {
	void select();
}
