package com.quadetia.themestore.util;

import java.lang.reflect.Method;

/** System properties (read and, where the ROM lets the app, written) through android.os.SystemProperties. */
public class FilePermissions {

	public static String getSystemProperty(String key) {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			return (String) get.invoke(null, key);
		} catch (Exception e) {
			ThemeLog.error("getSystemProperty " + key + ": " + e);
			return null;
		}
	}

	public static void setSystemProperty(String key, String value) {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method set = c.getMethod("set", String.class, String.class);
			set.invoke(null, key, value);
		} catch (Exception e) {
			ThemeLog.error("setSystemProperty " + key + ": " + e);
		}
	}
}
