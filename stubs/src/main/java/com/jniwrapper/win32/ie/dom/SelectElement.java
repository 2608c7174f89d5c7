/* Stand-in for the JExplorer API: a select element. */
package com.jniwrapper.win32.ie.dom;

import java.util.List;

public interface SelectElement extends HTMLElement {
	List getOptions();
}
