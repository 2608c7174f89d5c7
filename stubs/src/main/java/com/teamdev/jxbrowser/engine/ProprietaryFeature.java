// Stand-in for the JxBrowser 7 API: licensed codecs.
package com.teamdev.jxbrowser.engine;

public enum ProprietaryFeature {
	AAC, H_264
}
