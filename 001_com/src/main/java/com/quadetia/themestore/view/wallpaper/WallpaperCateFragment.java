/*
 * Wallpaper category list that sets category id 2200 when constructed and reports page start and
 * end to analytics under its class name on resume and pause.
 */
package com.quadetia.themestore.view.wallpaper;

import com.umeng.analytics.MobclickAgent;
import com.quadetia.themestore.view.CategoryFragment;

/**
 * 分类列表
 */
public class WallpaperCateFragment extends CategoryFragment {

    public WallpaperCateFragment() {
        setCategoryId(2200);
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WallpaperCateFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WallpaperCateFragment");
    }
}
