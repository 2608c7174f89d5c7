// Stand-in for the JxBrowser 7 API: a select element.
package com.teamdev.jxbrowser.dom;

import java.util.List;

public interface SelectElement extends Element {
	boolean isMultiple();

	List<OptionElement> options();

	String value();
}
