package com.quadetia.themestore.view.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 详情页的预览ViewPager。第一页可以设置一个水平偏移(setFirstItemDestX)，
 * 停在第一页时整体移动这个距离，翻到后面的页时逐渐回到原位。
 */
public class ScrollEnableViewPager extends MyViewPager {

	private int mFirstItemDestX = 0;

	public ScrollEnableViewPager(Context context) {
		super(context);
	}

	public ScrollEnableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFirstItemDestX(int x) {
		mFirstItemDestX = x;
		if (getCurrentItem() == 0) {
			setTranslationX(x);
		}
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		setTranslationX(position == 0 ? mFirstItemDestX * (1 - offset) : 0);
	}
}
