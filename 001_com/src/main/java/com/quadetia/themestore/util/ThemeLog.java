package com.quadetia.themestore.util;

import com.quadetia.ads.citycode.Logger;

/** The store's log calls, handed on to the shared Logger. */
public class ThemeLog {

	private static final String TAG = "ThemeStore";

	public static void debug(String msg) {
		Logger.getInstance().debug(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		Logger.getInstance().debug(tag, msg);
	}

	public static void info(String tag, String msg) {
		Logger.getInstance().info(tag, msg);
	}

	public static void warn(String msg) {
		Logger.getInstance().warn(TAG, msg);
	}

	public static void warn(String tag, String msg) {
		Logger.getInstance().warn(tag, msg);
	}

	public static void error(String msg) {
		Logger.getInstance().error(TAG, msg);
	}

	public static void error(String tag, String msg) {
		Logger.getInstance().error(tag, msg);
	}
}
