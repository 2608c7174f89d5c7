/*
 * Loads an ImageIcon from a classpath resource, logging any failure, such as a missing path, and
 * returning null then.
 */
package com.ixrorio.resources;

import com.ixrorio.browser.Utils;

import javax.swing.ImageIcon;

public class ResourceLoader {

	public static ImageIcon loadIcon(String path) {
		ImageIcon icon = null;
		try {

			icon = new ImageIcon(ResourceLoader.class.getResource(path));
		} catch (Exception e) {
			Utils.scriptLog.stackTraceLog("ResourceLoader", "loadIcon", "", "", "Exception: ", e);
		}
		return icon;
	}

}
