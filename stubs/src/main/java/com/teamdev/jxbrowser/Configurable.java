/* Stand-in for the JxBrowser 2 API: per-browser feature switches (kept, not acted on). */
package com.teamdev.jxbrowser;

import java.util.EnumSet;
import java.util.Set;

public class Configurable {
	final Set<Feature> features = EnumSet.allOf(Feature.class);

	public void enableFeature(Feature feature) {
		features.add(feature);
	}

	public void disableFeature(Feature feature) {
		features.remove(feature);
	}
}
