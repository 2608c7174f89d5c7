// Stand-in for the JxBrowser 7 API: the picture of a browser.
package com.teamdev.jxbrowser.internal;

import java.awt.image.BufferedImage;

import com.teamdev.jxbrowser.ui.Bitmap;
import com.teamdev.jxbrowser.ui.Size;

public class Picture implements Bitmap {
	public final BufferedImage image;

	public Picture(BufferedImage image) {
		this.image = image;
	}

	public Size size() {
		return new Box(0, 0, image.getWidth(), image.getHeight());
	}
}
