package com.zenlalio.android.appupgradeself.common;

/**
 * 升级SDK的日志：info只在调试模式下输出（AppUpgradeAgent.setDebugMode），error总是输出
 */
public class Log {

	public static boolean debugMode = false;

	public static void info(String tag, String msg) {
		if (debugMode) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
