package com.quadetia.themestore.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.quadetia.themestore.util.image.ImageLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads images off the main thread. A source is an http(s) URL (kept under CACHE_DIR), a local
 * path, or "archive$entry", an entry inside a .theme zip. A load returns the bitmap at once when
 * it is in the memory cache, else null, and the callback hears the result on the main thread.
 */
public class ImageLoader {

	private static ImageLoader instance = null;

	private final LruCache<String, Bitmap> memoryCache;
	private final HashMap<String, ArrayList<ImageLoadCallback>> pending = new HashMap<String, ArrayList<ImageLoadCallback>>();
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ImageLoader() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	public static void init() {
		getInstance();
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public Bitmap load(String url, ImageLoadCallback callback) {
		return load(url, callback, null, 0, 0);
	}

	public Bitmap load(String url, ImageLoadCallback callback, File file) {
		return load(url, callback, file, 0, 0);
	}

	public Bitmap load(String url, ImageLoadCallback callback, int width, int height) {
		return load(url, callback, null, width, height);
	}

	/**
	 * file, when it exists, is where a plain source is read from; width and height (0 = full
	 * size) bound the decoded size.
	 */
	public Bitmap load(final String url, ImageLoadCallback callback, final File file, final int width, final int height) {
		if (url == null || url.length() == 0) return null;
		final String key = url + "@" + width + "x" + height;
		Bitmap cached = memoryCache.get(key);
		if (cached != null) return cached;
		synchronized (pending) {
			ArrayList<ImageLoadCallback> callbacks = pending.get(key);
			if (callbacks != null) {
				if (callback != null) callbacks.add(callback);
				return null;
			}
			callbacks = new ArrayList<ImageLoadCallback>();
			if (callback != null) callbacks.add(callback);
			pending.put(key, callbacks);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				String reason = null;
				try {
					bitmap = decode(url, file, width, height);
				} catch (Exception e) {
					reason = e.toString();
				}
				final Bitmap result = bitmap;
				final String error = (bitmap == null && reason == null) ? "cannot decode" : reason;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						deliver(key, url, result, error);
					}
				});
			}
		});
		return null;
	}

	private void deliver(String key, String url, Bitmap bitmap, String error) {
		if (bitmap != null) memoryCache.put(key, bitmap);
		ArrayList<ImageLoadCallback> callbacks;
		synchronized (pending) {
			callbacks = pending.remove(key);
		}
		if (callbacks == null) return;
		for (ImageLoadCallback cb : callbacks) {
			if (bitmap == null) {
				cb.onImageLoadFailed(url, error);
			} else if (cb.isNeedToDecode(url)) {
				cb.onImageLoadSuccess(url, bitmap);
			}
		}
	}

	private Bitmap decode(String url, File file, int width, int height) throws Exception {
		boolean web = url.startsWith("http://") || url.startsWith("https://");
		int split = url.indexOf('$');
		if (!web && split > 0) {
			ZipFile zip = new ZipFile(url.substring(0, split));
			try {
				ZipEntry entry = zip.getEntry(url.substring(split + 1));
				if (entry == null) return null;
				return decodeStream(zip, entry, width, height);
			} finally {
				zip.close();
			}
		}
		File source;
		if (web) {
			source = new File(ThemeConstants.CACHE_DIR + cacheName(url));
			if (!source.exists()) {
				Bitmap fetched = HttpImageFetcher.fetchBitmap(url);
				if (fetched == null) return null;
				new File(ThemeConstants.CACHE_DIR).mkdirs();
				File temp = File.createTempFile("img", ".tmp", new File(ThemeConstants.CACHE_DIR));
				FileOutputStream out = new FileOutputStream(temp);
				try {
					fetched.compress(FileImageCache.getCompressFormat(url), 100, out);
				} finally {
					out.close();
				}
				if (!temp.renameTo(source)) temp.delete();
				if (width <= 0 && height <= 0) return fetched;
			}
		} else {
			source = (file != null && file.isFile()) ? file : new File(url);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(source.getPath(), options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(source.getPath(), options);
	}

	private Bitmap decodeStream(ZipFile zip, ZipEntry entry, int width, int height) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = zip.getInputStream(entry);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		in = zip.getInputStream(entry);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	// The largest power of two that keeps the image at least width x height.
	private static int sampleSize(BitmapFactory.Options options, int width, int height) {
		int sample = 1;
		if (width <= 0 || height <= 0) return sample;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		return sample;
	}

	private static String cacheName(String url) {
		return url.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/** Drops the pending callbacks of a caller (its getCaller()) or of one source url. */
	public void cancel(String key) {
		if (key == null) return;
		synchronized (pending) {
			for (Iterator<String> keys = pending.keySet().iterator(); keys.hasNext();) {
				String k = keys.next();
				ArrayList<ImageLoadCallback> callbacks = pending.get(k);
				if (k.startsWith(key + "@")) {
					callbacks.clear();
					continue;
				}
				for (Iterator<ImageLoadCallback> it = callbacks.iterator(); it.hasNext();) {
					if (key.equals(it.next().getCaller())) it.remove();
				}
			}
		}
	}

	/** Empties the memory cache and the files under CACHE_DIR. */
	public void clearCache() {
		memoryCache.evictAll();
		File[] files = new File(ThemeConstants.CACHE_DIR).listFiles();
		if (files == null) return;
		for (File f : files) {
			if (f.isFile()) f.delete();
		}
	}
}
