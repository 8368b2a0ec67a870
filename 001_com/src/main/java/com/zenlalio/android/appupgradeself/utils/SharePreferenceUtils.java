package com.zenlalio.android.appupgradeself.utils;

import android.content.Context;

public class SharePreferenceUtils {

	private static final String PREFS_NAME = "appupgrade";

	public static boolean getValue(Context context, String key, boolean defValue) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public static void setValue(Context context, String key, boolean value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
}
