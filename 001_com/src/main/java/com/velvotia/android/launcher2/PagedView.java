package com.velvotia.android.launcher2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Full-size pages side by side, scrolled horizontally. A sideways drag moves them and release
 * settles on the nearest page, or the next one after a fling.
 */
public class PagedView extends ViewGroup {
    public int currentPage;
    public float pageScale = 1.0f;
    public int pageSpacing;
    public float density;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float lastMotionX;
    private float downMotionX;
    private boolean dragging;

    public PagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            int left = i * (width + pageSpacing);
            getChildAt(i).layout(left, 0, left + width, b - t);
        }
        if (scroller.isFinished()) {
            scrollTo(getPageOffset(currentPage), 0);
        }
    }

    int getPageOffset(int page) {
        return page * (getWidth() + pageSpacing);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int page) {
        currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        scrollTo(getPageOffset(currentPage), 0);
        onPageChanged(currentPage);
    }

    public void snapToPage(int page) {
        currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        scroller.startScroll(getScrollX(), 0, getPageOffset(currentPage) - getScrollX(), 0);
        invalidate();
        onPageChanged(currentPage);
    }

    /** Called when the current page changes. */
    protected void onPageChanged(int page) {
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * How far page index lies from the screen centre, in pages: 0 centred, -1 one page to the
     * left, 1 one to the right, clamped to [-1, 1].
     */
    public float getScrollProgress(int screenCenter, View v, int index) {
        int halfScreen = getWidth() / 2;
        int delta = screenCenter - (getPageOffset(index) + halfScreen);
        float progress = delta / (float) (v.getMeasuredWidth() + pageSpacing);
        return Math.max(-1.0f, Math.min(1.0f, progress));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downMotionX = lastMotionX = ev.getX();
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downMotionX) > touchSlop) {
                    dragging = true;
                    lastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                downMotionX = lastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollBy((int) (lastMotionX - ev.getX()), 0);
                lastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                int page = Math.round(getScrollX() / (float) (getWidth() + pageSpacing));
                if (Math.abs(velocity) > minFlingVelocity && page == currentPage) {
                    page += velocity < 0 ? 1 : -1;
                }
                snapToPage(page);
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
        }
        return true;
    }
}
