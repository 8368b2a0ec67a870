/*
 * Theme category page: a CategoryFragment fixed to category id 2100 in its constructor, with page
 * tracking under its own name in onResume and onPause.
 */
package com.quadetia.themestore.view.theme;

import com.umeng.analytics.MobclickAgent;
import com.quadetia.themestore.view.CategoryFragment;

public class ThemeCategoryFragment extends CategoryFragment {
	
	public ThemeCategoryFragment() {
		setCategoryId(2100);
	}

	private static final String LOG_TAG = "ThemeCategoryFragment";
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(LOG_TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(LOG_TAG);
	}
}
