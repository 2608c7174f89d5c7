/*
 * Contract for writing script files from a list of recorded elements and a URL map.
 */
package com.ixrorio.script.formatters;

import com.ixrorio.script.elements.AbstractElement;

import java.util.List;
import java.util.Map;

public interface OutputFormatter {
	public void generateScripts(List<AbstractElement> testList, Map urlMap);
}
