package com.quadetia.themestore.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 预览页的指示点：一排普通点，当前页用焦点图。
 */
public class IndicatorView extends View {

	private Drawable mNormal;
	private Drawable mFocus;
	private int mTotal = 0;
	private int mCurrent = 0;
	private int mSpacing;

	public IndicatorView(Context context) {
		this(context, null);
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = (int) (getResources().getDisplayMetrics().density * 6);
	}

	public void setDrawable(Drawable normal, Drawable focus) {
		mNormal = normal;
		mFocus = focus;
		invalidate();
	}

	/**
	 * 设置点的总数和当前点
	 */
	public void setTotalIndicatorNumber(int total, int current) {
		mTotal = total;
		mCurrent = current;
		invalidate();
	}

	public void setCurIndicator(int current) {
		mCurrent = current;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mTotal <= 0 || mNormal == null || mFocus == null) {
			return;
		}
		int w = Math.max(mNormal.getIntrinsicWidth(), mFocus.getIntrinsicWidth());
		int h = Math.max(mNormal.getIntrinsicHeight(), mFocus.getIntrinsicHeight());
		int totalWidth = mTotal * w + (mTotal - 1) * mSpacing;
		int left = (getWidth() - totalWidth) / 2;
		int top = (getHeight() - h) / 2;
		for (int i = 0; i < mTotal; i++) {
			Drawable d = i == mCurrent ? mFocus : mNormal;
			int x = left + i * (w + mSpacing);
			d.setBounds(x, top, x + w, top + h);
			d.draw(canvas);
		}
	}
}
