// Stand-in for the JxBrowser 7 API: how browsers are drawn.
package com.teamdev.jxbrowser.engine;

public enum RenderingMode {
	HARDWARE_ACCELERATED, OFF_SCREEN
}
