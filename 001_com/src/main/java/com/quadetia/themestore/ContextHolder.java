package com.quadetia.themestore;

import android.content.Context;

/**
 * Lazily created singleton that keeps the first Context handed to it.
 */
public class ContextHolder {

	private Context context;

	private static volatile ContextHolder instance = null;

	public static ContextHolder getInstance() {
		if (instance == null) {
			synchronized (ContextHolder.class) {
				if (instance == null) {
					instance = new ContextHolder();
				}
			}
		}
		return instance;
	}

	public void setContext(Context context) {
		if (this.context == null) {
			this.context = context;
		}
	}
}
