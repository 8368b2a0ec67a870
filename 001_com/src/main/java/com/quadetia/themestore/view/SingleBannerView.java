/*
 * Draws a one-slot banner carousel. Each banner is a bitmap clipped to a rounded rectangle, with a
 * title and description strip painted underneath. Banners are added through addTopBanner, which
 * lazily creates the inner TopBannerView. onLayout gives that view its bounds, and draw and
 * onAttachedToWindow/onDetachedFromWindow delegate to it. Slides are driven by an ObjectAnimator
 * on the "TopBannerFling" property, so the animator calls setTopBannerFling, which moves
 * flingOffset through dragBy. The animator's end listener then commits pendingIndex as the new
 * currentIndex. A main-looper Handler repeats flingToNext every five seconds while auto-flip is on
 * and the view is attached. A click on the view reports the current banner to the registered
 * listener.
 */
package com.quadetia.themestore.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.quadetia.themestore.R;

import java.util.ArrayList;

/**
 * Custom View that holds at most one carousel (mTopBanner) and sizes itself from dimension
 * resources.
 */
public class SingleBannerView extends View {
    private BannerClickListener mBannerClickListener = null;
    /**
     * Half of the platform's scaled touch slop, set once in the constructor.
     */
    private float mTouchSlop;

    private int mTextTopPadding = 0;
    private int mTextTileADPadding = 0;
    private TextPaint mTitlePaint;
    private TextPaint mADPaint;
    private Paint mTextAreaPaint;

    private int mBannersCenterMargin;
    private int mNormalBannerHeight;
    private int mTopBannerTitleHeight;
    private int mTopAreaBannerHeight;
    private int mTopMargin;

    private Resources mRes;
    private Bitmap mDefaultTopImage;
    /**
     * The sub-view that accepted an ACTION_DOWN; later events of the same gesture are routed to
     * it.
     */
    private BannerSubView mDownedSubView = null;
    /**
     * Read by the auto-flip Handler so it stops posting while the view is off-window.
     */
    private boolean mIsAttached = false;
    /**
     * When false, onTouchEvent skips sub-view routing and uses the default View handling, which
     * still delivers clicks.
     */
    private boolean isTouchable = true;

    public SingleBannerView(Context context) {
        this(context, null, 0);
    }

    public SingleBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setTouchable(boolean touchable) {
    	isTouchable = touchable;
    }

    /**
     * Base rectangle for drawn regions; it stores edges and derives width and height from them.
     */
    private static class BannerSubView {
        protected int width = 0;
        protected int height = 0;
        protected int left = 0;
        protected int right = 0;
        protected int top = 0;
        protected int bottom = 0;

        /**
         * Width and height are recomputed here, so a subclass reading them after super.setBounds
         * sees the new size.
         */
        public void setBounds(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            width = right - left;
            height = bottom - top;
        }

        /**
         * Returns false, so an event offered to a sub-view that keeps this default is left to the
         * enclosing view.
         */
        public boolean handleTouch(MotionEvent ev) {
            return false;
        }

        public void draw(Canvas c) {
        }

        /**
         * Edges are inclusive on all four sides.
         */
        public boolean contains(float x, float y) {
            return x >= left && x <= right && y >= top && y <= bottom;
        }

    }

    public SingleBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 0.5f;
        mRes = context.getResources();
        mTopAreaBannerHeight = mRes.getDimensionPixelSize(R.dimen.top_banner_scroll_area_height);
        mBannersCenterMargin = mRes.getDimensionPixelSize(R.dimen.top_banner_center_margin);
        mNormalBannerHeight = mRes.getDimensionPixelSize(R.dimen.top_banner_normal_area_height);
        mTopBannerTitleHeight = mRes.getDimensionPixelSize(R.dimen.top_banner_title_height);
        mTopMargin = mRes.getDimensionPixelSize(R.dimen.top_banner_title_top_margin);
        mTextTopPadding = mRes.getDimensionPixelSize(R.dimen.main_list_item_text_top_padding);
        mTextTileADPadding = mRes.getDimensionPixelSize(R.dimen.main_list_item_space_between_name_pricetxt);

        mTitlePaint = new TextPaint();
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setTextSize(mRes.getDimensionPixelSize(R.dimen.main_list_item_text_size));
        mTitlePaint.setColor(mRes.getColor(R.color.main_list_item_text_color));
        mADPaint = new TextPaint();
        mADPaint.setAntiAlias(true);
        mADPaint.setTextSize(mRes.getDimensionPixelSize(R.dimen.main_list_item_text_size_price));
        mADPaint.setColor(mRes.getColor(R.color.main_list_item_text_color_price));
        mTextAreaPaint = new Paint();
        mTextAreaPaint.setColor(mRes.getColor(R.color.main_list_item_text_area_color));
        // Decoded once and reused for every banner added without a bitmap.
        mDefaultTopImage = BitmapFactory.decodeResource(mRes, R.drawable.ts_default_banner);
        // The bounds check on currentIndex keeps an empty or shrunk list from reaching get().
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (null != mBannerClickListener && mTopBanner != null && mTopBanner.banners != null
                        && mTopBanner.currentIndex < mTopBanner.banners.size()) {
                    mBannerClickListener.onBannerClicked(
                            mTopBanner.banners.get(mTopBanner.currentIndex).banner);
                }
            }

        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	if (!isTouchable) {
    		return super.onTouchEvent(ev);
    	}
        boolean handled = false;

        final float x = ev.getX();
        final float y = ev.getY();

        // Only ACTION_DOWN picks a target, and only if the touch lies inside the carousel. If
        // nothing accepts it, the event falls through to the default handling.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mTopBanner != null && mTopBanner.contains(x, y)) {
                handled = mTopBanner.handleTouch(ev);

                if (handled) {
                    mDownedSubView = mTopBanner;
                }
            }

            if (handled) {
                return true;
            }
        } else if (mDownedSubView != null) {
            return mDownedSubView.handleTouch(ev);
        }

        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default measurement is replaced below; only the width is kept from getDefaultSize.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int howHeight = MeasureSpec.getSize(heightMeasureSpec);
        int height = getPaddingTop();

        if (mTopBanner != null) {
            height += mTopAreaBannerHeight;
        }

        // The title strip and its top margin are always counted, even with no carousel. For
        // example, padding 0, a 300px banner area, a 120px strip and a 10px margin give 430px.
        height += getPaddingBottom() + (mTopBannerTitleHeight + mTopMargin);

        switch (mode) {
            case MeasureSpec.EXACTLY:
                height = howHeight;
                break;

            // AT_MOST clamps to the parent's limit and then falls through. With a 400px limit the
            // 430px above becomes 400px, and it is then raised to the suggested minimum if
            // smaller.
            case MeasureSpec.AT_MOST:
                if (height > howHeight) {
                    height = howHeight;
                }
            case MeasureSpec.UNSPECIFIED:

                int preferredHeight = getSuggestedMinimumHeight();

                if (height <= preferredHeight) {
                    height = preferredHeight;
                }

                break;

            default:
                height = 0;
                break;
        }

        setMeasuredDimension(width, height);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int w = getWidth();
        // The horizontal padding is read again on every layout and applied on both sides.
        int margin = mRes.getDimensionPixelSize(R.dimen.main_list_item_horizontal_padding);
        int cursorX = 0, cursorY = 0;
        int height = 0;
        if (mTopBanner != null) {
            height = mTopAreaBannerHeight;
            // The banner rectangle starts mTopMargin down and ends at the banner-area height; the
            // text strip is drawn below its bottom edge.
            mTopBanner.setBounds(cursorX + margin, cursorY + mTopMargin, w - margin,
                    cursorY + height);
        }

    }

    @Override
    public void draw(Canvas canvas) {
        // The carousel is painted after the View's own drawing, so it sits on top of any
        // background.
        super.draw(canvas);

        if (mTopBanner != null) {
            mTopBanner.draw(canvas);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Auto-flip restarts on attach; resumeAutoFlip does nothing if auto-flip was never turned
        // on.
        mIsAttached = true;

        if (mTopBanner != null) {
            mTopBanner.resumeAutoFlip();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag is cleared before pausing, so a message already being handled also sees the
        // view as detached.
        mIsAttached = false;

        if (mTopBanner != null) {
            mTopBanner.pauseAutoFlip();
        }

    }

    /**
     * Created on the first addTopBanner and dropped by cleanTopBanner.
     */
    private TopBannerView mTopBanner;

    /**
     * The carousel: it holds the banner list, the shown index and the slide state, and it draws
     * itself inside the bounds set by onLayout.
     */
    private class TopBannerView extends BannerSubView {

        private int currentIndex = 0;
        /**
         * Index of the banner sliding in, or -1 when none is pending.
         */
        private int pendingIndex = -1;
        // -width to width
        private int flingOffset = 0;
        private float flingVelocity = 0L;
        private boolean userTouching = false;
        private boolean flinging = false;
        private boolean pendingFlag = false;
        /**
         * Set by animateFling when the slide should return to the current banner; the end listener
         * then discards pendingIndex instead of committing it.
         */
        private boolean snapBack = false;

        /**
         * A drag beyond one eighth of the width completes the slide; set in setBounds.
         */
        private int flingThreshold;
        private int indicatorWidth = 0;
        private int indicatorHeight = 0;
        private int indicatorBottomMargin = 0;
        private int indicatorCenterMargin = 0;

        private ArrayList<BannerItem> banners;

        private Rect scratchRect = new Rect();
        private Rect drawRect = new Rect();

        private ObjectAnimator flingAnimator = null;

        private boolean autoFlip = false;
        /**
         * Length in milliseconds of a full-width slide; partial slides are scaled from it.
         */
        private static final int FLING_DURATION = 500;

        /**
         * Milliseconds between automatic advances.
         */
        private static final int AUTO_FLIP_DELAY = 5000;

        private Path clipPath = new Path();
        private RectF roundRect = new RectF();
        /**
         * Both indicator drawables are loaded, but only the normal one's intrinsic size is read,
         * in the constructor.
         */
        private Drawable normalIndicator = mRes.getDrawable(R.drawable.ts_top_banner_indicator_normal);
        private Drawable focusedIndicator = mRes.getDrawable(R.drawable.ts_top_banner_indicator_focused);


        private Handler autoFlipHandler;

        public TopBannerView() {
            indicatorWidth = normalIndicator.getIntrinsicWidth();
            indicatorHeight = normalIndicator.getIntrinsicHeight();
            indicatorBottomMargin =
                    mRes.getDimensionPixelOffset(R.dimen.top_banner_scroll_area_dot_btm_margin);
            indicatorCenterMargin =
                    mRes.getDimensionPixelOffset(R.dimen.top_banner_dot_center_margin);
        }

        /**
         * A null item or a null bitmap is dropped silently; the list is created on the first
         * accepted banner.
         */
        public void addBanner(com.quadetia.themestore.model.BannerItem item, Bitmap bitmap) {
            if (item == null) {
                return;
            }

            if (bitmap == null) {
                return;
            }

            if (banners == null) {
                banners = new ArrayList<BannerItem>();
            }

            BannerItem itemBitmap = new BannerItem(item, bitmap);
            banners.add(itemBitmap);
        }

        /**
         * Compares by the model's imageUrl and skips null entries; the caller must pass a non-null
         * url.
         */
        public boolean hasBannerWithUrl(String url) {
            if (banners == null || banners.size() == 0) {
                return false;
            }

            for (BannerItem item : banners) {
                if (item == null || item.banner == null) {
                    continue;
                }

                if (url.equals(item.banner.imageUrl)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Replaces the bitmap of the first banner whose imageUrl matches and repaints. Later
         * duplicates keep their old image.
         */
        public boolean updateBannerImage(String url, Bitmap image) {
            if (banners == null || banners.size() == 0) {
                return false;
            }

            for (BannerItem item : banners) {
                if (item == null || item.banner == null) {
                    continue;
                }

                if (url.equals(item.banner.imageUrl)) {
                    item.bitmap = image;
                    invalidate();
                    return true;
                }
            }

            return false;
        }

        /**
         * Acts only on a real change, so repeated calls cannot queue extra messages.
         */
        public void setAutoFlip(boolean b) {
            if (autoFlip != b) {
                autoFlip = b;

                if (autoFlip) {
                    if (autoFlipHandler == null) {
                        // The handler is bound to the main looper so flingToNext and invalidate
                        // run on the UI thread.
                        autoFlipHandler = new Handler(Looper.getMainLooper()) {

                            @Override
                            public void handleMessage(Message msg) {
                                switch (msg.what) {
                                    case 0:
                                        // Stops the chain when auto-flip is off, the view is
                                        // detached or the user is touching. Clearing any queued
                                        // copies means the chain needs an explicit restart.
                                        if (!autoFlip || !mIsAttached || userTouching) {
                                            removeMessages(0);
                                            return;
                                        }

                                        flingToNext();
                                        // Queued copies are removed before the next one is posted,
                                        // so duplicate posts collapse into a single five-second
                                        // chain.
                                        removeMessages(0);
                                        sendEmptyMessageDelayed(0, AUTO_FLIP_DELAY);
                                        break;

                                    default:
                                        super.handleMessage(msg);
                                }
                            }

                        };
                    }

                    // When detached, the first post is deferred to onAttachedToWindow through
                    // resumeAutoFlip.
                    if (mIsAttached) {
                        autoFlipHandler.sendEmptyMessageDelayed(0, AUTO_FLIP_DELAY);
                    }
                } else if (autoFlipHandler != null) {
                    autoFlipHandler.removeMessages(0);
                }
            }
        }

        private void scheduleAutoFlip() {
            if (!autoFlip) {
                return;
            }

            if (autoFlipHandler != null) {
                autoFlipHandler.sendEmptyMessageDelayed(0, AUTO_FLIP_DELAY);
            }
        }

        /**
         * Posts without removing first; a duplicate from this call merges into one chain at the
         * next tick.
         */
        private void resumeAutoFlip() {
            if (!autoFlip) {
                return;
            }

            if (autoFlipHandler != null) {
                autoFlipHandler.sendEmptyMessageDelayed(0, AUTO_FLIP_DELAY);
            }
        }

        private void pauseAutoFlip() {
            if (!autoFlip) {
                return;
            }

            if (autoFlipHandler != null) {
                autoFlipHandler.removeMessages(0);
            }
        }

        /**
         * final so that flingThreshold always follows the width. For example, 800px wide gives a
         * 100px threshold.
         */
        @Override
        public final void setBounds(int left, int top, int right, int bottom) {
            super.setBounds(left, top, right, bottom);

            flingThreshold = width / 8;
        }

        @Override
        public void draw(Canvas c) {
            // Nothing is drawn before layout gives a size or while the list is empty.
            if (width == 0 || height == 0 || banners == null || banners.size() == 0) {
                return;
            }

            try {
                int i = currentIndex;
                final BannerItem item = banners.get(i);
                clipPath.reset();
                // The banner image is clipped to a rectangle with 10px rounded corners. The
                // save/restoreToCount pair keeps that clip from affecting the text strip.
                roundRect.set(left, top, right, bottom);
                clipPath.addRoundRect(roundRect, 10f, 10f, Path.Direction.CW);
                int state = c.save();
                c.clipPath(clipPath);
                // The current image is shifted by flingOffset, which the animator moves between
                // -width and width.
                drawRect.set(left + flingOffset, top, right + flingOffset, bottom);
                c.drawBitmap(item.bitmap, null, drawRect, null);
                if (flingOffset != 0 && pendingIndex >= 0 && pendingIndex < banners.size()) {
                    // The incoming image sits one width beside the current one, on the side the
                    // current one is leaving. With width 800 and offset -200, the current image
                    // starts at left-200 and the next at left+600.
                    int nextLeft = flingOffset < 0 ? left + flingOffset + width
                            : left + flingOffset - width;
                    drawRect.set(nextLeft, top, nextLeft + width, bottom);
                    c.drawBitmap(banners.get(pendingIndex).bitmap, null, drawRect, null);
                }
                c.restoreToCount(state);

                state = c.save();
                // Fills the strip below the banner, then clips to it so long text cannot spill
                // outside.
                c.drawRect(left, bottom, right, bottom + mTopBannerTitleHeight, mTextAreaPaint);
                c.clipRect(left, bottom, right, bottom + mTopBannerTitleHeight);
                float textX = left;

                int titleTextHeight, adTextHeight, titleLine, adLine;
                Paint.FontMetricsInt fontMetricsInt = mTitlePaint.getFontMetricsInt();
                titleTextHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
                Paint.FontMetricsInt adMetricsInt = mADPaint.getFontMetricsInt();
                adTextHeight = adMetricsInt.descent - adMetricsInt.ascent;
                titleLine = 1;
                adLine = 1;
                int topPadding = mTextTopPadding;
                int bottomPadding = mTopBannerTitleHeight - titleTextHeight * titleLine
                        - adTextHeight * adLine - mTextTileADPadding - topPadding;
                // The baseline is the strip top plus the top padding plus the title's ascent, so
                // the tallest glyph begins exactly at the padding.
                float textY = bottom + mTextTopPadding + (-fontMetricsInt.ascent);
                // The description baseline sits one step further down: the title's descent, the
                // gap, then the description's ascent.
                int dy = fontMetricsInt.descent + mTextTileADPadding + (-adMetricsInt.ascent);
                c.drawText(item.banner.title, textX, textY, mTitlePaint);

                textY += dy;
                c.drawText(item.banner.description, textX, textY, mADPaint);
                c.restoreToCount(state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Called by the animator through setTopBannerFling. The offset is rounded, clamped to
         * ±width and applied only while an animation runs.
         */
        public void dragBy(float x) {
            if (flinging) {
                flingOffset = (int) (x + 0.5f);

                if (flingOffset > width) {
                    flingOffset = width;
                }

                if (flingOffset < -width) {
                    flingOffset = -width;
                }

                invalidate();
            }
        }

        private void ensureFlingAnimator() {
            if (flingAnimator == null) {
                // ObjectAnimator finds setTopBannerFling on the outer view by this property name.
                // The two zero values are replaced by setFloatValues before each start.
                flingAnimator = ObjectAnimator.ofFloat(SingleBannerView.this, "TopBannerFling",
                        new float[] {
                                0f, 0f
                        });
                flingAnimator.setDuration(FLING_DURATION);
                flingAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        flinging = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The offset always returns to 0. The index moves to pendingIndex only
                        // when this was not a snap-back and pendingIndex is valid.
                        flinging = false;
                        flingOffset = 0;

                        if (snapBack) {
                            pendingIndex = -1;
                        } else if (pendingIndex >= 0 && pendingIndex < banners.size()) {
                            currentIndex = pendingIndex;
                            pendingIndex = -1;
                        }

                        invalidate();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Cancelling resets the slide state but leaves currentIndex and
                        // pendingIndex as they were.
                        flinging = false;
                        flingOffset = 0;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                });
            }
        }

        /**
         * Completes or reverts a drag from the current flingOffset. The duration is scaled to the
         * distance left, so a partial slide moves at full-slide speed.
         */
        public void animateFling() {
            ensureFlingAnimator();
            long duration;

            if (flingOffset > 0) {
                // Past the threshold the slide completes. With width 800 and offset 300 it runs
                // 500*(800-300)/800 = 312ms to the full width.
                if (flingOffset > flingThreshold) {
                    flingAnimator.setFloatValues(flingOffset, width);
                    duration = (FLING_DURATION * (width - flingOffset)) / width;
                    snapBack = false;
                } else {
                    flingAnimator.setFloatValues(flingOffset, 0f);
                    // Within the threshold the banner returns. With offset 60 on width 800 the
                    // return takes 500*60/800 = 37ms.
                    duration = (FLING_DURATION * (flingOffset)) / width;
                    snapBack = true;
                }
            } else {
                if (flingOffset < -flingThreshold) {
                    flingAnimator.setFloatValues(flingOffset, -width);
                    duration = (FLING_DURATION * (width + flingOffset)) / width;
                    snapBack = false;
                } else {
                    flingAnimator.setFloatValues(flingOffset, 0f);
                    duration = (FLING_DURATION * (0 - flingOffset)) / width;
                    snapBack = true;
                }
            }

            // Guards against a negative duration.
            if (duration < 0) {
                duration = 0L;
            }

            flingAnimator.setDuration(duration);
            flingAnimator.start();
        }

        /**
         * end() jumps the animator to its final value and runs the end listener, so a pending
         * index is committed at once.
         */
        public void cancelFling() {
            if (flingAnimator != null) {
                if (flingAnimator.isStarted()) {
                    flingAnimator.end();
                }
            }
        }

        /**
         * Ignored while a slide is already running.
         */
        public void flingToNext() {
            if (flingAnimator != null) {
                if (flingAnimator.isStarted()) {
                    return;
                }
            }

            if (banners.size() < 2) { // fewer than two banners
                return;
            }

            ensureFlingAnimator();
            // Wraps to the first banner after the last. With three banners, index 2 moves to 0.
            pendingIndex = currentIndex + 1;

            if (pendingIndex >= banners.size()) {
                pendingIndex = 0;
            }

            // Always slides leftward by a full width, so the next banner enters from the right.
            flingAnimator.setFloatValues(0f, -width);
            flingAnimator.setDuration(FLING_DURATION);
            snapBack = false;
            flingAnimator.start();
        }

    }

    /**
     * A null bitmap is replaced by the default image because addBanner drops items that have none.
     */
    public void addTopBanner(com.quadetia.themestore.model.BannerItem item, Bitmap bitmap) {
        if (mTopBanner == null) {
            mTopBanner = new TopBannerView();
        }

        if (bitmap == null) {
            bitmap = mDefaultTopImage;
        }

        mTopBanner.addBanner(item, bitmap);
        // A layout pass is requested because the measured height depends on whether a carousel
        // exists.
        requestLayout();
        invalidate();
    }

    /**
     * Auto-flip is turned off before the carousel is dropped so its handler stops posting; the
     * next addTopBanner creates a fresh one.
     */
    public void cleanTopBanner() {
        if (mTopBanner != null) {
            mTopBanner.setAutoFlip(false);
            mTopBanner = null;
        }
    }

    /**
     * Setter the fling animator calls through reflection.
     */
    public void setTopBannerFling(float offset) {
        if (mTopBanner != null) {
            mTopBanner.dragBy(offset);
        }
    }

    public void setBannerClickListener(BannerClickListener listener) {
        mBannerClickListener = listener;
    }

    /**
     * Null and empty urls are rejected here because the inner lookup calls url.equals.
     */
    public boolean checkUrl(String url) {
        if (url == null) {
            return false;
        }

        if (url.length() == 0) {
            return false;
        }

        if (mTopBanner == null) {
            return false;
        }

        return mTopBanner.hasBannerWithUrl(url);
    }

    /**
     * Returns false for a null or empty url, a null bitmap, no carousel or no matching banner.
     */
    public boolean updateBitmapWithUrl(String url, Bitmap bitmap) {
        if (url == null) {
            return false;
        }

        if (url.length() == 0) {
            return false;
        }

        if (bitmap == null) {
            return false;
        }

        if (mTopBanner == null) {
            return false;
        }

        return mTopBanner.updateBannerImage(url, bitmap);
    }

    /**
     * Has no effect before the first banner is added, because no carousel exists yet.
     */
    public void setAutoFlipBanner(boolean b) {
        if (mTopBanner != null) {
            mTopBanner.setAutoFlip(b);
        }
    }

    /**
     * Pairs a model banner with the bitmap drawn for it; the bitmap may be replaced later by
     * updateBannerImage.
     */
    private static class BannerItem {
        public BannerItem(com.quadetia.themestore.model.BannerItem banner, Bitmap b) {
            this.banner = banner;
            this.bitmap = b;
        }

        public com.quadetia.themestore.model.BannerItem banner;
        public Bitmap bitmap;
    }

    /**
     * Receives the model banner shown when the view was clicked.
     */
    public static interface BannerClickListener {
        public void onBannerClicked(com.quadetia.themestore.model.BannerItem banner);
    }
}
