// Stand-in for the JxBrowser 7 API: an option of a select element.
package com.teamdev.jxbrowser.dom;

public interface OptionElement extends Element {
	boolean isSelected();

	void select();
}
