package com.quadetia.themestore.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches an image over HTTP on the caller's thread. */
public class HttpImageFetcher {

	/** Returns null on any network or decoding error. */
	public static Bitmap fetchBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			ThemeLog.error("fetchBitmap " + url + ": " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
