package com.quadetia.themestore.util.image;

import android.graphics.Bitmap;

/** Told on the main thread when an ImageLoader request ends. */
public interface ImageLoadCallback {

	/** The key ImageLoader.cancel drops this caller's pending requests by. */
	String getCaller();

	/** False when the caller no longer wants the bitmap (the file is still fetched). */
	boolean isNeedToDecode(String url);

	void onImageLoadFailed(String url, String reason);

	void onImageLoadSuccess(String url, Bitmap bitmap);
}
