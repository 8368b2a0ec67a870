/*
 * ViewPager for full-screen wallpapers that hands touch and intercept handling to ViewPager unless
 * it is on item 0 and has no child views, in which case touches are reported as unhandled.
 */
package com.quadetia.themestore.view.wallpaper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 壁纸全屏viewpager
 */
@SuppressWarnings("deprecation")
public class FullScreenWallpaperViewPager extends ViewPager {

	public FullScreenWallpaperViewPager(Context context) {
		super(context);
	}

	public FullScreenWallpaperViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = false;
		try {
			// Touches are dropped only when both hold: the current item is 0 and no children
			// exist. Any exception from ViewPager's handling is caught, and false is returned.
			if ((getCurrentItem() != 0) || (getChildCount() != 0))
				flag = super.onTouchEvent(event);
		} catch (Exception e) {
		}
		return flag;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean flag = false;
		try {
			if ((getCurrentItem() != 0) || (getChildCount() != 0))
				flag = super.onInterceptTouchEvent(event);
		} catch (Exception e) {
		}
		return flag;
	}

}
