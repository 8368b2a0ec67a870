package com.quadetia.themestore.view.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * 可左滑的行：第一个子控件是下层的操作按钮(靠右)，最后一个子控件是上层的内容。
 * 向左滑动内容露出按钮，松手时打开或关闭。点一下（没有滑动）时关闭打开的行，
 * 或者把点击交给所在的列表（performItemClick），列表的条目点击监听照常收到。
 */
public class SwipeLayout extends FrameLayout {

	private final ViewDragHelper mDragHelper;
	private OnSwipeListener mSwipeListener;
	private boolean mOpen = false;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				return child == getSurfaceView();
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				return getDragRange();
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				return Math.max(-getDragRange(), Math.min(0, left));
			}

			@Override
			public void onViewCaptured(View capturedChild, int activePointerId) {
				// The list must not take the gesture over while the row is dragged.
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				if (!mOpen && mSwipeListener != null) {
					mSwipeListener.onStartOpen(SwipeLayout.this);
				}
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				boolean open = xvel < 0 || (xvel == 0 && -releasedChild.getLeft() > getDragRange() / 2);
				mDragHelper.settleCapturedViewAt(open ? -getDragRange() : 0, 0);
				ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
				setOpenState(open);
			}
		});
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		mSwipeListener = listener;
	}

	public boolean isOpen() {
		return mOpen;
	}

	public void open() {
		slideTo(-getDragRange());
		setOpenState(true);
	}

	public void close() {
		slideTo(0);
		setOpenState(false);
	}

	private void slideTo(int left) {
		View surface = getSurfaceView();
		if (surface != null && mDragHelper.smoothSlideViewTo(surface, left, 0)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private void setOpenState(boolean open) {
		if (mOpen != open) {
			mOpen = open;
			if (mSwipeListener != null) {
				if (open) {
					mSwipeListener.onOpen(this);
				} else {
					mSwipeListener.onClose(this);
				}
			}
		}
	}

	private View getSurfaceView() {
		return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
	}

	private int getDragRange() {
		return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDragHelper.processTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			boolean tap = Math.abs(event.getX() - mDownX) < mTouchSlop
					&& Math.abs(event.getY() - mDownY) < mTouchSlop;
			if (tap) {
				if (mOpen) {
					close();
				} else {
					performParentItemClick();
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void performParentItemClick() {
		ViewParent parent = getParent();
		if (parent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) parent;
			int position = list.getPositionForView(this);
			if (position != AdapterView.INVALID_POSITION) {
				list.performItemClick(this, position, list.getItemIdAtPosition(position));
			}
		}
	}

	@Override
	public void computeScroll() {
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View surface = getSurfaceView();
		if (surface != null && mOpen) {
			surface.offsetLeftAndRight(-getDragRange() - surface.getLeft());
		}
	}

	/**
	 * 滑动状态的监听器
	 */
	public interface OnSwipeListener {
		public void onStartOpen(SwipeLayout layout);

		public void onOpen(SwipeLayout layout);

		public void onClose(SwipeLayout layout);
	}
}
