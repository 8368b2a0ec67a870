package com.quadetia.themestore.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 有弹性的列表：滑到顶部或底部时可以继续拉出一段距离，松手后弹回。
 */
public class ElasticListView extends ListView {

	private static final int MAX_OVERSCROLL_DP = 60;
	private int mMaxOverScroll;

	public ElasticListView(Context context) {
		this(context, null);
	}

	public ElasticListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxOverScroll = (int) (getResources().getDisplayMetrics().density * MAX_OVERSCROLL_DP);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, mMaxOverScroll, isTouchEvent);
	}
}
