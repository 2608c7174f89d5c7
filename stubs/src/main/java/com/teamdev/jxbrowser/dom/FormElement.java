// Stand-in for the JxBrowser 7 API: a form element.
package com.teamdev.jxbrowser.dom;

public interface FormElement extends Element {
}
