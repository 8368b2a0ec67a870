package com.quadetia.themestore.channel.alphago;

import android.content.Context;
import android.content.SharedPreferences;

public class SimpleStorageManager {

	public static final String prfsName = "Theme_Store_for_Save";

	/**
	 * 保存用户相关信息
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 * @param mcontext
	 *            上下文
	 */
	public static void saveProperties(String key, String value, Context mcontext) {
		// Reads and writes share this one private preferences file, so keys from every caller
		// share a namespace.
		SharedPreferences sharedPrf = mcontext.getSharedPreferences(prfsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sEditor = sharedPrf.edit();
		sEditor.putString(key, value);
		// commit() writes synchronously before returning, so a later getProperties sees the value.
		sEditor.commit();
	}

	/**
	 * 获取用户相关信息
	 * 
	 * @param key
	 *            获取值得键
	 * @param mcontext
	 *            上下文
	 * @return 返回的值
	 */
	public static String getProperties(String key, Context mcontext) {
		SharedPreferences sharedPrf = mcontext.getSharedPreferences(prfsName,
				Context.MODE_PRIVATE);
		// A key that was never saved reads back as an empty string, not null.
		return sharedPrf.getString(key, "");
	}

}
