// Stand-in for the JxBrowser 7 API: a JavaScript object.
package com.teamdev.jxbrowser.js;

import java.util.List;
import java.util.Optional;

public interface JsObject {
	<T> T call(String methodName, Object... args);

	boolean hasProperty(String name);

	<T> Optional<T> property(String name);

	List<String> propertyNames();

	void putProperty(String name, Object value);
}
