/*
 * Hands the context to ContextHolder, which keeps only the first one.
 */
package com.quadetia.themestore;

import android.content.Context;

public class ContextInitializer {

	public ContextInitializer(Context context) {
		ContextHolder.getInstance().setContext(context);
	}

}
