/*
 * Static helpers that write to the Android log under one tag, each gated by the enabled flag,
 * which starts true.
 */
package com.quadetia.gl;

import android.util.Log;

public final class GlLog {
	private static final String TAG = "CPOpenglLib";
	/**
	 * Every helper checks this flag first; only logError can be reached from outside the class.
	 */
	private static boolean enabled = true;

	private static void logInfo(String msg) {
		if (enabled) {
			Log.i("CPOpenglLib", msg);
		}
	}

	public static void logError(String msg) {
		if (enabled) {
			Log.e("CPOpenglLib", msg);
		}
	}

	private static void logDebug(String msg) {
		if (enabled) {
			Log.d("CPOpenglLib", msg);
		}
	}

	private static void logWarn(String msg) {
		if (enabled) {
			Log.w("CPOpenglLib", msg);
		}
	}

	private static void logVerbose(String msg) {
		if (enabled) {
			Log.v("CPOpenglLib", msg);
		}
	}
}
