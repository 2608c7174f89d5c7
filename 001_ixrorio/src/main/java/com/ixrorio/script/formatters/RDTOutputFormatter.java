/*
 * Contract for writing script files from a list of RDT elements and a URL map.
 */
package com.ixrorio.script.formatters;

import com.ixrorio.script.RDTelements.RDTAbstractElement;

import java.util.List;
import java.util.Map;

public interface RDTOutputFormatter {
	public void generateScripts(List<RDTAbstractElement> testList, Map urlMap);
}
