/*
 * Makes this activity group return a ThemeResources wrapped around its normal resources, created
 * on the first getResources call and reused afterward.
 */
package com.velvotia.android.launcher2.theme;

import android.app.ActivityGroup;
import android.content.res.Resources;

public class ThemeActivity extends ActivityGroup {
	private Resources themeResources;
	@Override
	public Resources getResources() {
		if (themeResources == null) {
			themeResources = new ThemeResources(super.getResources(), this);
		}
		return themeResources;
	}
}
