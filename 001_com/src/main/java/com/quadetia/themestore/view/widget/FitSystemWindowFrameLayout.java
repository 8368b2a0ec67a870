package com.quadetia.themestore.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 根布局：内容避开状态栏和导航栏。
 */
public class FitSystemWindowFrameLayout extends FrameLayout {

	public FitSystemWindowFrameLayout(Context context) {
		this(context, null);
	}

	public FitSystemWindowFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFitsSystemWindows(true);
	}
}
