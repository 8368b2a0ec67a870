package com.quadetia.themestore.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载更多时的进度控件：一个不断缩放的圆球。
 */
public class BallScaleProgress extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ValueAnimator mAnimator;
	private float mScale = 1f;

	public BallScaleProgress(Context context) {
		this(context, null);
	}

	public BallScaleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFF1E88E5);
	}

	/**
	 * 开始缩放动画，重复调用不会重新开始
	 */
	public void startProgress() {
		if (mAnimator == null) {
			mAnimator = ValueAnimator.ofFloat(0.2f, 1f);
			mAnimator.setDuration(800);
			mAnimator.setRepeatCount(ValueAnimator.INFINITE);
			mAnimator.setRepeatMode(ValueAnimator.REVERSE);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mScale = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
		}
		if (!mAnimator.isStarted()) {
			mAnimator.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mAnimator != null) {
			mAnimator.cancel();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * mScale, mPaint);
	}
}
