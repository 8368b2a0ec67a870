package com.quadetia.themestore.util;

import android.graphics.Bitmap;

/** How cached and saved images are encoded. */
public class FileImageCache {

	/** PNG for ".png" sources (keeps transparency), else JPEG. */
	public static Bitmap.CompressFormat getCompressFormat(String url) {
		if (url != null && url.toLowerCase().endsWith(".png")) {
			return Bitmap.CompressFormat.PNG;
		}
		return Bitmap.CompressFormat.JPEG;
	}
}
