// Stand-in for the JxBrowser 7 API: turns a browser picture into a Java image.
package com.teamdev.jxbrowser.view.swing.graphics;

import java.awt.image.BufferedImage;

import com.teamdev.jxbrowser.internal.Picture;
import com.teamdev.jxbrowser.ui.Bitmap;

public final class BitmapImage {
	private BitmapImage() {
	}

	public static BufferedImage toToolkit(Bitmap bitmap) {
		return ((Picture) bitmap).image;
	}
}
