/*
 * Draws the ViewPager's page titles as a horizontal strip, centered on the current page, from
 * positions precomputed from the adapter's titles. computeTitleBounds places the shortened titles
 * end to end with a gap. updateOffsets turns the pager position and swipe fraction into a
 * horizontal shift plus the alpha and scale of the current and next titles. onDraw then renders up
 * to five visible titles around the current item. As a page-change listener it also tracks the
 * pager's scroll state, resets each folder grid's scroll when the pager goes idle, and records a
 * tapped title only while idle.
 */
package com.velvotia.android.launcher2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.alphagolauncher.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class IntegrateFolderTitleStrip extends View implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private List<Folder> folders = new ArrayList<Folder>();

    /**
     * Last scroll state reported by the view pager.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * -1 means no title was hit; it is set on ACTION_UP while the pager is idle.
     */
    private int clickedIndex = -1;

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Alpha, from 0 to 1, for titles other than the selected and next ones; multiplied by 255 for
     * the paint.
     */
    private float nonPrimaryAlpha = 0.5f;
    private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    private float baselineY;

    // Width bounds of each title, with index corresponds those in view pager.
    private ArrayList<Rect> titleBounds = new ArrayList<Rect>();
    // Horizontal offset which moves the selected title to the view center.
    private float scrollOffset;
    
    private int screenWidth;

    private int selectedIndex;

    /**
     * Slot 0 holds the selected page's value and slot 1 the next page's; both are interpolated by
     * the swipe fraction in updateOffsets.
     */
    private int[] pageAlphas = new int[2];
    private float[] pageScales = new float[2];
    /**
     * Scale of the fully selected title; 1.25 draws it a quarter larger.
     */
    private float scaleSize = 1.25f;
 
    public IntegrateFolderTitleStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
       
        // Text size and color are read from the first two attributes of the TextView styleable,
        // defaulting to 16dp and opaque white.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextView, defStyle, 0);
        final int textSize = a.getDimensionPixelSize(0, (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics()));
        setTextSize(textSize);
        final int textColor = a.getColor(1, 0xFFFFFFFF);
        setTextColor(textColor);
        a.recycle();

        initPaint();
    }

    public IntegrateFolderTitleStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint() {
        // Centered alignment makes the x passed to drawText the title's center, matching the
        // exactCenterX positions used in onDraw.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }
 

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        // When the pager settles, every folder's grid scrolls back to the top. Each Folder in the
        // list needs a non-null gridView.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            for (int i = 0; i < folders.size(); i++) {
                Folder mFolder = folders.get(i);
                mFolder.gridView.scrollTo(0, 0);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateOffsets(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // While the pager is moving, onPageScrolled already updates the offsets, so only an idle
        // selection is applied here.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            updateOffsets(position, 0);
        }
    }

    /**
     * Takes the adapter from the pager, lays out the titles and centers the current one.
     */
    public void setViewPager(ViewPager vp, List<Folder> folderss) {
        viewPager = vp;
        folders = folderss;
        if (vp != null) {
            pagerAdapter = vp.getAdapter();
            computeTitleBounds();
            updateOffsets(viewPager.getCurrentItem(), 0);
        }
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * Font metrics are refreshed with the size because onMeasure derives height and baseline from
     * them. Title bounds are recomputed only by refreshTitles.
     */
    public void setTextSize(float size) {
        textPaint.setTextSize(size);
        textPaint.getFontMetrics(fontMetrics);
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    public float getScaleSize() {
        return scaleSize;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setNonePrimaryAlpha(float alpha) {
        nonPrimaryAlpha = alpha;
        invalidate();
    }

    public void refreshTitles() {
        computeTitleBounds();
        if (viewPager != null) {
            updateOffsets(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Lays titles end to end. Titles over 9 characters become their first 8 plus "...", widths are
     * rounded, and the gap is 1.8 times the text size. With 40 px text and widths 100 and 150, the
     * gap is 72 and the bounds are 0 to 100 and 172 to 322. The 2-pixel height only serves
     * intersection tests at y 0 to 1.
     */
    private void computeTitleBounds() {
        titleBounds.clear();

        if (pagerAdapter == null || pagerAdapter.getCount() <= 0) {
            return;
        }

        final int n = pagerAdapter.getCount();

        final int gap = (int) (textPaint.getTextSize() * 1.8f);
        int baseline = 0;
        for (int index = 0; index < n; index++) {
            CharSequence title = pagerAdapter.getPageTitle(index);
            if (title.length() > 9) {
                title = title.subSequence(0, 8) + "...";
            }

            final int width = (int) (textPaint.measureText(title, 0, title.length()) + 0.5f);
            final Rect bounds = new Rect(baseline, 0, baseline + width, 2);
            titleBounds.add(bounds);
            baseline += width + gap;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        viewPager = null;
        pagerAdapter = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (pagerAdapter == null || viewPager == null || pagerAdapter.getCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Work out the width and height of our title.
        int desiredWidth;
        int desiredHeight = (int) (fontMetrics.bottom - fontMetrics.top);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            CharSequence title = pagerAdapter.getPageTitle(0);
            float titleWidth = textPaint.measureText(title, 0, title.length());
            // Without an exact width the strip asks for three times the first title's width plus
            // padding.
            desiredWidth = getPaddingLeft() + (int) (titleWidth * 3) + getPaddingRight();
            desiredWidth = resolveSize(desiredWidth, widthMeasureSpec);
        }

        desiredHeight = resolveSize(desiredHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);

        // Baseline is vertical centered.
        setMeasuredDimension(desiredWidth, desiredHeight);
        // Centers the text vertically using the height scaled by scaleSize, so the enlarged
        // selected title still fits between the paddings.
        baselineY = (getPaddingTop() + ((desiredHeight - getPaddingTop() - getPaddingBottom()) / 2f))
                - ((fontMetrics.top + fontMetrics.bottom) * Math.max(scaleSize, 1.0f) / 2f);

        // Offsets are recomputed after each measure so the current title stays centered.
        updateOffsets(viewPager.getCurrentItem(), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (pagerAdapter != null) {

            // horizontal center of the view
            final int screenMidX = getWidth() / 2;
            // Converts the visible span into title coordinates by inverting the draw position x =
            // center + scrollOffset + screenMidX.
            final int leftBound = (int) (getPaddingLeft() - scrollOffset - screenMidX);
            final int rightBound = (int) (getWidth() - getPaddingRight() - scrollOffset - screenMidX);
            final int spaceAlpha = (int) (nonPrimaryAlpha * 255);

            final int curIndex = viewPager.getCurrentItem();
            float titleScale;
            final int n = pagerAdapter.getCount();
            float baseline = 0;
            // Only indices curIndex - 2 to curIndex + 2 (5 >> 1 is 2) are considered, and only
            // those intersecting the visible span are drawn.
            for (int k = 0; k < 5; k++) {
                int i = curIndex - (5 >> 1) + k;
                if (i >= 0 && i < n) {
                    final Rect bounds = titleBounds.get(i);
                    // View in current screen or not
                    if (bounds.intersects(leftBound, 0, rightBound, 1)) {
                        CharSequence title = pagerAdapter.getPageTitle(i);
                        if (title.length() > 9) {
                            title = title.subSequence(0, 8) + "...";
                        }
                        // The selected and next titles use the interpolated alpha and scale; all
                        // others are drawn at nonPrimaryAlpha and normal size.
                        if (i == selectedIndex) {
                            textPaint.setAlpha(pageAlphas[0]);
                            titleScale = pageScales[0];
                        } else if (i == selectedIndex + 1) {
                            textPaint.setAlpha(pageAlphas[1]);
                            titleScale = pageScales[1];
                        } else {
                            titleScale = 1.0f;
                            textPaint.setAlpha(spaceAlpha);
                        }
                        // Scaling is around the title's center and baseline, so an enlarged title
                        // grows in place.
                        final float left = bounds.exactCenterX() + scrollOffset + screenMidX;
                        baseline = baselineY;
                        if (titleScale != 1.0f) {
                            canvas.save();
                            canvas.scale(titleScale, titleScale, left, baseline);
                        }
                        canvas.drawText(title, 0, title.length(), left, baseline, textPaint);
                        if (titleScale != 1.0f) {
                            canvas.restore();
                        }
                    }
                }
            }
        }
    }

    /**
     * scrollOffset is minus the selected title's center, shifted by the swipe fraction of the
     * distance to the next center. Centers 50 and 247 at fraction 0.5 give -50 - 98.5 = -148.5.
     */
    private void updateOffsets(int selectedPosition, float positionOffset) {
        if (selectedPosition >= 0 && selectedPosition < titleBounds.size()) {
            scrollOffset = -titleBounds.get(selectedPosition).exactCenterX();
        }

        // The last page has no next title, so no fractional shift is added.
        if (titleBounds.size() > 1 && selectedPosition < titleBounds.size() - 1) {
            scrollOffset -= (titleBounds.get(selectedPosition + 1).exactCenterX() - titleBounds.get(selectedPosition).exactCenterX())
                    * positionOffset;
        }

        selectedIndex = selectedPosition;
        // With nonPrimaryAlpha 0.5 and fraction 0.25, the selected title gets (0.5 + 0.5 * 0.75) *
        // 255 = 223 and the next gets (0.5 + 0.125) * 255 = 159.
        pageAlphas[0] = (int) ((nonPrimaryAlpha + (1.0f - nonPrimaryAlpha) * (1.0f - positionOffset)) * 255);
        pageAlphas[1] = (int) ((nonPrimaryAlpha + (1.0f - nonPrimaryAlpha) * positionOffset) * 255);

        // With scale 1.25 and fraction 0.25, the selected title is drawn at 1.1875 and the next at
        // 1.0625.
        pageScales[0] = (scaleSize - 1.0f) * (1.0f - positionOffset) + 1.0f;
        pageScales[1] = (scaleSize - 1.0f) * (positionOffset) + 1.0f;
        
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only an ACTION_UP while idle records a hit. The event still goes to View.onTouchEvent,
        // so the view's own click handling runs.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            // A title can only be clicked while the pager is idle.
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                clickedIndex = hitTestTitle(event.getX(), event.getY());
                break;
            }
        } else {
            // Ignore clicks while the pager is scrolling.
            clickedIndex = -1;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Tap testing title bounds, with same coordinate system as {@link #onDraw(Canvas)}.
     * @param x tap x
     * @param y tap y
     * @return the represented page index if hit, otherwise -1.
     */
    private int hitTestTitle(float x, float y) {
        if (y < getTop()) {
            return -1;
        } else if (y > getTop() + getHeight()) {
            return -1;
        }

        // Checks curIndex + 2 down to curIndex - 2. The center comes from screenWidth, set through
        // setScreenWidth, not from the view width.
        final int curIndex = viewPager.getCurrentItem();
        final int screenMidX = this.screenWidth / 2;
        for (int j = 0; j < 5; j++) {
            int i = curIndex + (5 >> 1) - j;
            if (i >= 0 && i < titleBounds.size()) {
                Rect bounds;
                if (i == curIndex) {
                    bounds = titleBounds.get(curIndex);
                    CharSequence title = pagerAdapter.getPageTitle(curIndex);
                    if (title.length() > 9) {
                        title = title.subSequence(0, 8) + "...";
                    }
                    // The current title's bounds are widened on both sides to its scaled width. A
                    // width of 100 at scale 1.25 becomes 125, adding 12 on each side after integer
                    // division.
                    int scaleWidth = (int) ((textPaint.measureText(title, 0, title.length()) + 0.5f) * scaleSize);
                    int l = bounds.left - (scaleWidth - bounds.width()) / 2;
                    int r = bounds.right + (scaleWidth - bounds.width()) / 2;
                    bounds = new Rect(l, 0, r, 2);
                } else {
                    bounds = titleBounds.get(i);
                }
                // The tap x is mapped into title coordinates the same way onDraw places titles.
                if (bounds.contains((int) (x - scrollOffset - screenMidX), 1)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Returns the clicked title index, or -1 while the pager is scrolling.
     */
    public int getClickedIndex() {
        // Reports -1 whenever the pager is not idle, even if a hit was recorded earlier.
        return scrollState == ViewPager.SCROLL_STATE_IDLE ? clickedIndex : -1;
    }

    @Override
    public int getBaseline() {
        // Exposes the vertically centered text baseline computed in onMeasure for baseline
        // alignment by parent layouts.
        return (int) baselineY;
    }

}
