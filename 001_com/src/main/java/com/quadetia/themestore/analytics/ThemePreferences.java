/*
 * Registry of preference holders, one per name, created lazily under the class lock by
 * getInstance; getDefault is the instance named "". init opens the StoreConfig preferences named
 * with the fixed prefix plus that name. getPreferences returns null until init has run.
 */
package com.quadetia.themestore.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import com.quadetia.themestore.database.StoreConfig;

public class ThemePreferences {
	private static final String PREFS_NAME_PREFIX = "velvotiaThemeStore_info";
	private static HashMap<String, ThemePreferences> instances = new HashMap<String, ThemePreferences>();
	private SharedPreferences preferences;
	private Context context;
	private String name = "";

	public static synchronized ThemePreferences getInstance(String name) {
		if (instances.get(name) == null) {
			ThemePreferences mStoreConfig = new ThemePreferences();
			mStoreConfig.name = name;
			instances.put(name, mStoreConfig);
		}
		return instances.get(name);
	}

	public static synchronized ThemePreferences getDefault() {
		return getInstance("");
	}

	public void init(Context acontext) {
		// Only the first init binds; later calls, even with another context, change nothing.
		if (context == null) {
			context = acontext;
			preferences = StoreConfig.getInstance(PREFS_NAME_PREFIX + name).getPreferences();
		}
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}
}
