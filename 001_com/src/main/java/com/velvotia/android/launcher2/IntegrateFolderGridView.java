/*
 * Lays out item views in a three-column grid of fixed-height rows and scrolls it vertically with
 * its own touch handling and an OverScroller. onMeasure sizes every child to one column by one row
 * and sets contentHeight, layoutChildren places the children row by row, and contentHeight then
 * bounds dragging, flinging and smooth scrolling through getScrollRange. Touch interception
 * decides between a vertical drag, which this view takes while telling its parent not to
 * intercept, and a horizontal drag, which it leaves to the parent; a release with no drag calls
 * the view's click listener. Scrolling to an item is kept in pendingScrollTask, runs at once if
 * the view already has a height, and otherwise waits for the first global layout. Each scroll
 * passes through the overridden scrollTo, which reports the position to the optional
 * FooterVisibilityListener.
 */
package com.velvotia.android.launcher2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.OverScroller;

import com.alphagolauncher.launcher.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Vertically scrolling three-column grid of folder items.
 */
public class IntegrateFolderGridView extends ViewGroup implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Item views in grid order: index i sits in row i / 3 and column i % 3. This list, not
     * getChildAt, drives measuring, layout and item lookup.
     */
    private ArrayList<View> topViews = new ArrayList<View>();

    private OverScroller scroller;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int lineHeight;
    private int columnWidth;

    /**
     * halfLineHeight limits how far a drag may pass the end of the content.
     */
    private int halfLineHeight;
    /**
     * Overfling distance passed to every OverScroller.fling call.
     */
    private int halfLineHeightFling;

    /**
     * Set in onMeasure as rows times lineHeight, so 7 items in rows of 200 give 600. An empty list
     * leaves the previous value in place.
     */
    private int contentHeight; // the content height of the view without offset
    private int topContentSize;
    private int lastTouchY;
    private int lastTouchX;
    /**
     * Scroll position at ACTION_DOWN; on ACTION_UP it tells whether the drag began at or past the
     * top before the content was pulled to a negative scroll.
     */
    private int downScrollY;
    private VelocityTracker velocityTracker;
    private int touchState = TOUCH_MODE_IDLE;

    private static final int TOUCH_MODE_IDLE = 0;
    private static final int TOUCH_MODE_DRAGGING = 1;

    /**
     * Set once a move passes touch slop horizontally. While it is true, onInterceptTouchEvent
     * ignores every event except a new ACTION_DOWN, leaving the gesture to the parent.
     */
    private boolean horizontalDrag = false;

    private Runnable clickTask;
    private ScrollToItemRunnable pendingScrollTask;

    /**
     * Time of the last smoothScrollBy call; calls closer together than 250 ms jump instead of
     * animating.
     */
    private long lastScrollTime;
    private int overScrollX;
    private int overScrollY;
    /**
     * How far the content may be pulled below its top as a negative scrollY: the view height minus
     * three rows, never below 0. With a height of 1000 and a lineHeight of 200 it is 400.
     */
    private int maxOverScrollOffset;
    private int topOverScrollRange;

    /**
     * When true, a released drag flings only within 0 to the scroll range, so no negative scroll
     * is allowed.
     */
    private boolean isFreezer;
    private FooterVisibilityListener footerListener;

    public IntegrateFolderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);

        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        // Row height, used as the exact height of every child and as the unit of every row
        // calculation.
        lineHeight = context.getResources().getDimensionPixelSize(R.dimen.folder_icon_height);
        Log.d("Folder", "init, mLineHeight=" + lineHeight);
        halfLineHeight = lineHeight/2;
        halfLineHeightFling = lineHeight/2;

        // Lets overScrollBy move past the scroll range during drags instead of clamping to it.
        setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        // Registered so that a pending scroll to an item can run after the first layout, once the
        // height is known.
        final ViewTreeObserver obs = getViewTreeObserver();
        obs.addOnGlobalLayoutListener(this);
    }

    public void resetScroll(){
        if (!scroller.isFinished()){
            scroller.abortAnimation();
        }
        scrollTo(0, 0);
    }

 
    /**
     * Target scrollY for showing a row. It is 0 when all rows fit on one page or row is 0, and row
     * * lineHeight while enough rows follow to fill a page. Otherwise it is the offset that puts
     * the last row at the bottom edge. Example: height 700, lineHeight 200, 10 rows gives 3 rows
     * per page; row 4 gives 800; row 8 gives (10 - 3) * 200 minus the 100-pixel remainder, which
     * is 1300, and 1300 + 700 = 2000 ends the last row.
     */
    private int getRowScrollY(int row) {
        int oldSmoothScrollY;
        int newSmoothScrollY;

        int viewHeight = getHeight();

        int dataSize = topViews.size();
        // Ceiling division by the column count. An empty list still yields 1, because Java integer
        // division turns -1 / 3 into 0.
        int dataTopRowNum = (dataSize-1) / getColumnCount() + 1;

        oldSmoothScrollY = row * lineHeight;

        int onePageMaxRow = viewHeight / lineHeight;
        if (dataTopRowNum > onePageMaxRow) {

            if (row == 0 ) {
                newSmoothScrollY = 0;
            }
            else {
                if (dataTopRowNum - row > onePageMaxRow) {
                    newSmoothScrollY = oldSmoothScrollY;
                }
                else {
                    newSmoothScrollY = (dataTopRowNum - onePageMaxRow) * lineHeight;
                    if (viewHeight % lineHeight != 0) {
                        newSmoothScrollY -= (viewHeight - onePageMaxRow * lineHeight);
                    }
                }
            }
        }
        else {
            newSmoothScrollY = 0;
        }
        
        return newSmoothScrollY;
    }

    /**
     * The task stays in pendingScrollTask even after it runs here; onGlobalLayout runs and clears
     * it if its listener is still registered.
     */
    public void scrollToItem(ItemInfo itemInfo, boolean smooth) {
        pendingScrollTask = new ScrollToItemRunnable(itemInfo, smooth);
        if (getHeight() != 0){
            pendingScrollTask.run();
        }
    }

    /**
     * Removes only the views tracked in topViews; other children of this group stay attached.
     */
    private void removeAllTopViews() {
        int count = topViews.size();
        for (int i = 0; i < count; i++) {
            this.removeView(topViews.get(i));
        }
        topViews.clear();
    }

    public void clearItems() {
        removeAllTopViews();
    }

    /** Shows item, which the folder already holds, and scrolls to it when asked. */
    public void addItem(ItemInfo item, boolean scroll) {
        ((Folder) getParent()).refresh();
        // The parent must be a Folder, as the cast requires. scrollToItem finds item only if a
        // view tagged with it is in topViews by the time the task runs.
        if (scroll) {
            scrollToItem(item, true);
        }
    }

    /**
     * Replaces the tracked views and adds each one as a child in list order, making each one
     * visible.
     */
    public void setTopViews(Collection<View> views, Folder folder) {
        removeAllTopViews();
        topViews.addAll(views);

        int count = topViews.size();
        for (int i = 0; i < count; i++) {
            View topView = topViews.get(i);
    
            // addView throws when a view already has a parent, so each view is detached from any
            // previous group first.
            if (topView.getParent() != null) {
                ((ViewGroup) topView.getParent()).removeView(topView);
            }
            
            // addView at index i throws IndexOutOfBoundsException when i exceeds the current child
            // count; the catch then appends the view at the end.
            try {
                addView(topView, i);
            }
            catch (IndexOutOfBoundsException e) {
                addView(topView);
            }
    
            topView.setVisibility(View.VISIBLE);
        }
    }

    public ArrayList<View> getTopViews() {
        return topViews;
    }

    /**
     * The same 3 is also written directly in onMeasure's column width and in
     * ScrollToItemRunnable's row calculation.
     */
    public int getColumnCount() {
        return 3;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec in any mode. The column width is a third of it,
        // truncated, so 1080 gives 360.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        columnWidth = (int) (measuredWidth * 1.0F / 3.0F);
        int measuredHeight = 0;
        int count = topViews.size();
        // With no items the default measurement is used, and contentHeight keeps its old value.
        if (count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            topOverScrollRange = halfLineHeight;
        }
        else {
            int topChildWidthMeasureSpec = MeasureSpec.makeMeasureSpec(columnWidth,
                    MeasureSpec.EXACTLY);
            int topChildHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lineHeight,
                    MeasureSpec.EXACTLY);

            for (int i = 0; i < count; i++) {
                View child = topViews.get(i);
                child.measure(topChildWidthMeasureSpec, topChildHeightMeasureSpec);
            }

            // Ceiling division: 7 items give (6 / 3) + 1 = 3 rows.
            int rowCount = (count - 1) / getColumnCount() + 1;
            contentHeight = rowCount * lineHeight;

            // topContentSize is the content plus half a row, or the spec height if that is larger.
            // The view itself is measured at the spec height, so content taller than the view is
            // reached by scrolling.
            measuredHeight = contentHeight + lineHeight / 2;
            int height = MeasureSpec.getSize(heightMeasureSpec);
            measuredHeight = measuredHeight > height ? measuredHeight : height;
            // Example: a height of 1000 and rows of 200 give 400; a height under three rows gives
            // 0.
            maxOverScrollOffset = Math.max(0, height - lineHeight * 3);

            topContentSize = measuredHeight;

            setMeasuredDimension(measuredWidth, height);

            topOverScrollRange = halfLineHeight;
        }
    }

    /**
     * Top of the visible content in parent coordinates. It never goes above the view's top, and it
     * moves down by the pull amount when scrollY is negative.
     */
    public int getRealTop() {
        int top = super.getTop() - getScrollY();
        if (top < super.getTop()) {
            top = super.getTop();
        }
        return top;
    }

    /**
     * Where the last row ends in parent coordinates, clamped to the view's bottom. A top of 100,
     * content of 600 and scrollY of 0 give 700.
     */
    public int getRealBottom() {
        int bottom = super.getTop() + contentHeight - getScrollY();
        if (bottom > super.getBottom()) {
            bottom = super.getBottom();
        }
        return bottom;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed in the view's own coordinates and scrolling shifts them, so the
        // bounds passed in are not used. The listener is told the current scroll after each
        // layout.
        layoutChildren();
        notifyFooterVisibility(getScrollY());
    }

    /**
     * Fills cells of columnWidth by lineHeight from left to right, wrapping after each third
     * child. Index 4 lands at left = columnWidth, top = lineHeight.
     */
    public void layoutChildren() {
        int count = topViews.size();
        int left = 0;
        int top = 0;

        for (int i = 0; i < count; i++) {
            View child = topViews.get(i);
            int width = columnWidth;
            int height = lineHeight;

            child.layout(left, top, left + width, top + height);

            if ((i + 1) % getColumnCount() == 0) { // reset
                top += height;
                left = 0;
            }
            else { // next column
                left += width;
            }

        }
    }

    public void setIsFreezer(boolean isFreezer) {
        this.isFreezer = isFreezer;
    }

    /**
     * Returns true, taking the gesture from the children, once a vertical drag starts or when an
     * ACTION_DOWN catches a running fling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
 
        Log.d(IntegrateFolderGridView.class.getSimpleName(),"onInterceptTouchEvent, action="+event.getActionMasked());

        final int action = event.getAction();
        // After a horizontal drag is detected, later events of the gesture skip the switch and
        // return false; a new ACTION_DOWN always re-enters it.
        if (((action& MotionEvent.ACTION_MASK)==MotionEvent.ACTION_DOWN) ||!horizontalDrag) {
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            lastTouchY = (int) event.getY();
            lastTouchX = (int) event.getX();
            downScrollY = getScrollY();

            horizontalDrag = false;

            // A touch during a fling stops it and goes straight to dragging, so the finger catches
            // the moving content without passing touch slop first.
            if (!scroller.isFinished()){
                scroller.abortAnimation();
                touchState = TOUCH_MODE_DRAGGING;
                requestParentDisallowIntercept(true);
                break;
            }
            touchState = TOUCH_MODE_IDLE;
            break;
        }
        case MotionEvent.ACTION_MOVE:
            final int y = (int) event.getY();
            final int yDiff = (int) Math.abs(event.getY() - lastTouchY);
            final int xDiff = (int) Math.abs(event.getX() - lastTouchX);

            // A vertical drag needs movement beyond touch slop that is also larger than the
            // horizontal movement. lastTouchY is reset so the first scroll step does not include
            // the slop distance.
            if (yDiff > touchSlop && yDiff > xDiff) {
                touchState = TOUCH_MODE_DRAGGING;
                lastTouchY = y;
                requestParentDisallowIntercept(true);
                break;
            }

            // Only a horizontal movement past slop sets horizontalDrag; smaller moves leave both
            // states unchanged.
            if (xDiff > touchSlop) {
                horizontalDrag = true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            touchState = TOUCH_MODE_IDLE;
            break;
        }
        // Returning true routes the rest of the gesture to onTouchEvent.
        return touchState != TOUCH_MODE_IDLE;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Obtained lazily and recycled in resetTouchState on ACTION_UP or ACTION_CANCEL.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        Log.d("IntegrateFolderGridView", "onTouchEvent, action=" + event.getActionMasked());

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            lastTouchY = (int) event.getY();
            lastTouchX = (int) event.getX();
            downScrollY = getScrollY();
            if (!scroller.isFinished()){
                scroller.abortAnimation();
            }
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            final int y = (int) event.getY();

            final int yDiff = (int) Math.abs(y - lastTouchY);
            final int xDiff = (int) Math.abs(event.getX() - lastTouchX);
            // Repeats the vertical-drag test for gestures that reached onTouchEvent while
            // interception was still idle.
            if (touchState == TOUCH_MODE_IDLE) {
                if (yDiff > touchSlop && yDiff > xDiff) {
                    touchState = TOUCH_MODE_DRAGGING;
                    lastTouchY = y;
                    requestParentDisallowIntercept(true);
                }
            }
            if (touchState == TOUCH_MODE_DRAGGING) {
                // A positive componentY means the finger moved down. overScrollBy gets -componentY
                // so the content follows the finger, and it applies the result through
                // onOverScrolled.
                final int componentY = y - lastTouchY;
                final int scrollY = getScrollY();
                int top = 0;
                int bottom = 0;
                // In this branch overScrollBy's last bound is 0, so a downward drag stops at
                // scroll 0.
                if (componentY > 0) {
                    if (!isFreezer) {
                        top = 0;
                        bottom = scrollY > componentY ? topOverScrollRange : halfLineHeight;
                        bottom = scrollY <= 0 ? bottom+maxOverScrollOffset : bottom;
                    }
                    // dragging down allows no overscroll
                    if (overScrollBy(0, -componentY, 0, getScrollY(), 0, getScrollRange(), top, 0, true)) {
                        // overScrollBy returns true when the move was clamped; clearing the
                        // tracker keeps a release at the limit from flinging with stale motion.
                        velocityTracker.clear();
                    }
                }
                else if (componentY < 0) {
                    // An upward drag may pass the end by topOverScrollRange, half a row, plus
                    // maxOverScrollOffset when it starts at scroll 0 or above the top. With a
                    // range of 600 and rows of 200 it stops at 700.
                    top = 0;
                    bottom = topOverScrollRange;
                    bottom = scrollY <= 0 ? bottom + maxOverScrollOffset : bottom;
                    if (overScrollBy(0, -componentY, 0, getScrollY(), 0, getScrollRange(), top, bottom, true)) {
                        velocityTracker.clear();
                    }
                }
                lastTouchY = y;
            }
            break;
        }
        case MotionEvent.ACTION_UP:
            if (touchState == TOUCH_MODE_DRAGGING) {
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity is computed in pixels per second and capped at maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocityY = velocityTracker.getYVelocity();
                int scrollRange = getScrollRange();
                // Handles a drag that began at or below the top (downScrollY >= 0) and ends with
                // the content pulled to a negative scroll. doFooterFlag picks where it comes to
                // rest: true returns it to 0, false holds it at -maxOverScrollOffset.
                if (downScrollY >= 0 && getScrollY() < 0) {
                    // at last pull view
                    boolean doFooterFlag = false;
                    // On a fast release, an upward finger velocity (negative) returns to 0 and a
                    // downward one holds the pulled position.
                    if (Math.abs(velocityY) > minFlingVelocity) {
                        doFooterFlag = velocityY < 0 ? true : false;
                    }
                    else { 
                        // On a slow release with an offset of 400, letting go at -150 returns to
                        // 0. Letting go at -250 holds at -400, because downScrollY is at least 0
                        // here.
                        if (getScrollY() > -maxOverScrollOffset / 2) {
                            doFooterFlag = downScrollY > -maxOverScrollOffset / 2 ? true : true;
                        }
                        else if (downScrollY <= -maxOverScrollOffset / 2) {
                            doFooterFlag = velocityY < 0 ? true : false;
                        }
                    }
   
                    // Both branches fling from the current negative scroll and differ only in the
                    // lowest allowed position: 0 here, -maxOverScrollOffset below. When the
                    // fling's computed end lies on the wrong side of that bound, the fling is
                    // replaced by a direct scroll to it.
                    if (doFooterFlag) {
                        // the fling up in the footer pull view
                        scroller.fling(0, getScrollY(), 0, (int) -velocityY, 0, 0, 0, scrollRange,
                                0, halfLineHeightFling);
                        if (scroller.getFinalY() < 0) {
                            // cut off animation in case we reach the top,
                            // and start the spring back
                            scroller.abortAnimation();
                            scroller.startScroll(0, getScrollY(), 0, -getScrollY());
                            invalidate();
                        }
                        else {
                            invalidate();
                        }
                    }
                    else {
                        // the fling down in the header pull view
                        scroller.fling(0, getScrollY(), 0, (int) -velocityY, 0, 0,
                                -maxOverScrollOffset, scrollRange, 0, halfLineHeightFling);
                        if (scroller.getFinalY() > -maxOverScrollOffset) {
                            // cut off animation in case we reach the top,
                            // and start the spring back
                            scroller.abortAnimation();
                            scroller.startScroll(0, getScrollY(), 0, -maxOverScrollOffset
                                    - getScrollY());
                            invalidate();
                        }
                        else {
                            invalidate();
                        }
                    }
                }
                else {
                    // An ordinary release flings within the range, plus half a row of overfling;
                    // only a non-freezer view may settle as low as -maxOverScrollOffset.
                    if (isFreezer) {
                        scroller.fling(0, getScrollY(), 0, (int) -velocityY, 0, 0, 0, scrollRange,
                                0, halfLineHeightFling);
                    }
                    else {
                        scroller.fling(0, getScrollY(), 0, (int) -velocityY, 0, 0, -maxOverScrollOffset,
                                scrollRange, 0, halfLineHeightFling);
                    }
                    // The invalidate triggers computeScroll, which advances the fling frame by
                    // frame.
                    invalidate();
                }
            }
            else if (touchState == TOUCH_MODE_IDLE) {
                // With no drag this counts as a tap. The reused ClickRunnable runs synchronously
                // and calls the view's click listener through callOnClick.
                if (clickTask == null) {
                    clickTask = new ClickRunnable();
                }
                clickTask.run();
            }
            // Runs on every release, so the tracker is recycled and horizontalDrag is cleared for
            // the next gesture.
            resetTouchState();
            break;
        case MotionEvent.ACTION_CANCEL:
            if (touchState == TOUCH_MODE_DRAGGING) {
                // springBack returns true only when the position lies outside -maxOverScrollOffset
                // to the range, so a redraw is requested only when an animation started.
                if (scroller.springBack(0, getScrollY(), 0, 0, -maxOverScrollOffset,
                        getScrollRange()))
                    invalidate();
            }
            resetTouchState();
            break;
        }

        return true;
    }

    /**
     * Rechecks touchState when it runs, so it clicks only while no drag is in progress.
     */
    final class ClickRunnable implements Runnable {
        public void run() {
            if (touchState == TOUCH_MODE_IDLE){
                callOnClick();
            }
        }
    }

    private void resetTouchState() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        touchState = TOUCH_MODE_IDLE;
        horizontalDrag = false;
    }

    private void requestParentDisallowIntercept(boolean disallowIntercept) {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * During a scroller animation, the position is only recorded, and a clamped move starts a
     * spring back into -maxOverScrollOffset to the range. Otherwise, as for drags through
     * overScrollBy, the position is applied with scrollTo.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

        if (!scroller.isFinished()){
            overScrollX = scrollX;
            overScrollY = scrollY;
            if (clampedY) {
                scroller.springBack(overScrollX, overScrollY, 0, 0, -maxOverScrollOffset,
                        getScrollRange());
            }
        }else{
            scrollTo(scrollX, scrollY);
        }

        awakenScrollBars();
    }

    @Override
    public void computeScroll() {
        // Called while drawing. Each step moves to the scroller's current Y and requests another
        // frame until computeScrollOffset reports the animation finished.
        if (scroller.computeScrollOffset()) {
            final int sy = scroller.getCurrY();
            scrollTo(0, sy);
            awakenScrollBars();
            postInvalidate();
        }
    }

    /**
     * The content height is used when it is positive; otherwise the default range applies.
     */
    @Override
    protected int computeVerticalScrollRange() {
        final int contentHeight = this.contentHeight;
        return contentHeight > 0 ? contentHeight : super.computeVerticalScrollRange();
    }

    /**
     * Drags, flings, scrollBy and resets all reach this method, so the listener sees every
     * position.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        notifyFooterVisibility(y);
    }

    /**
     * headerShown is true whenever the content is scrolled past its top edge (scrollY > 0);
     * footerShown is passed as false.
     */
    private void notifyFooterVisibility(int scrollY) {
        boolean headerShown = scrollY > 0;
        boolean footerShown = false;

        if (footerListener != null) {
            footerListener.onFooterVisibilityChanged(headerShown, footerShown);
        }
    }

    /**
     * Content height minus view height, never negative: 1000 - 700 = 300, and 500 - 700 = 0.
     */
    private int getScrollRange() {
        return Math.max(computeVerticalScrollRange() - getHeight(), 0);
    }

    /**
     * Calls less than 250 ms apart jump straight to the target. Otherwise the scroll is animated
     * from the current scroll position, and clamped into [0,
     * getScrollRange()]. Example: scrollY 100, dy 300, range 250 gives an animated dy of 150.
     */
    public final void smoothScrollBy(int dx, int dy) {
        // A view with no children has nothing to scroll.
        if (getChildCount() == 0) {
            return;
        }

        long duration = AnimationUtils.currentAnimationTimeMillis() - lastScrollTime;

        if (duration > 250) {
            final int maxY = getScrollRange();
            final int scrollY = getScrollY();
            dy = Math.max(0, Math.min(scrollY + dy, maxY)) - scrollY;
            scroller.startScroll(0, scrollY, 0, dy);
            postInvalidate();
        }
        else {
            if (!scroller.isFinished()){
                scroller.abortAnimation();
            }
            // The quick path moves by dy directly without clamping it to the range.
            scrollBy(dx, dy);
        }

        lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        requestLayout();
        notifyFooterVisibility(getScrollY());
    }

    public static interface FooterVisibilityListener {
        void onFooterVisibilityChanged(boolean headerShown, boolean footerShown);
    }

    public void setFooterVisibilityChangeListener(FooterVisibilityListener l) {
        footerListener = l;
    }

    @Override
    public void onGlobalLayout() {
        // The listener removes itself on the first global layout, so later pending tasks run only
        // through scrollToItem's immediate path.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        
        if (pendingScrollTask != null) {
            pendingScrollTask.run();
            pendingScrollTask = null;
        }
    }
    
    public class ScrollToItemRunnable implements Runnable {
        
        ItemInfo itemInfo;
        boolean smoothScroll;
        
        public ScrollToItemRunnable(ItemInfo itemInfo, boolean smooth) {
            this.itemInfo = itemInfo;
            this.smoothScroll = smooth;
        }

        /**
         * Finds the first view whose tag equals the item, scrolls so its row is shown, and then
         * plays a highlight on it.
         */
        public void run() {
            View targetView = null;
            int row = 0;

            //Find target view
            for (int i=0; i<topViews.size(); i++) {
                View v = topViews.get(i);
                // Each view's tag is dereferenced, so every view checked before the match must
                // carry a tag.
                if (v.getTag().equals(itemInfo)) {
                    targetView = topViews.get(i);
                    row = i/3;
                    break;
                }
            }
            
            if (targetView != null) {
                // The row target comes from getRowScrollY; a smooth scroll passes the difference
                // from the current position.
                int scrollRangeY = getRowScrollY(row);
                
                if (smoothScroll) {
                    smoothScrollBy(0, scrollRangeY - getScrollY());
                } else {
                    scrollTo(0, scrollRangeY);
                }
                
                // The first stage scales to 1.4 and fades to half alpha linearly over 200 ms. Its
                // end listener clears itself before chaining the bounce back to full size and
                // alpha over 800 ms, so the second animation's end does not restart it.
                final ViewPropertyAnimator animate = targetView.animate();
                animate.alpha(0.5f);
                animate.scaleX(1.4f);
                animate.scaleY(1.4f);
                animate.setInterpolator(new LinearInterpolator());
                animate.setDuration(200);
                animate.setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animate.setListener(null);
                        
                        animate.scaleX(1f);
                        animate.scaleY(1f);
                        animate.alpha(1f);
                        animate.setDuration(800);
                        animate.setInterpolator(new BounceInterpolator());
                        animate.start();
                    }
                });

                // The highlight starts 200 ms after the scroll begins.
                postDelayed(new Runnable() {

                    public void run() {
                        animate.start();
                    }
                }, 200);
            }
        };
    }

    public void checkBubbleTextColor() {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            if (this.getChildAt(i) instanceof BubbleTextView) {
                BubbleTextView child = ((BubbleTextView) this.getChildAt(i));
                if (child != null && child.getCurrentTextColor() != -1) {
                }
            }
        }
    }
}
