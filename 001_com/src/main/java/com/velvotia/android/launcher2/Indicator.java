/*
 * Shows a row of rounded page dots, one highlighted, kept in a cached ARGB bitmap that draw copies
 * to the screen. setPageCount sizes the dots, shrinking them when the row would pass the screen
 * width less two gaps, then replaces the bitmap and repaints it. setCurrentPage repeats that for a
 * new count, or repaints the same bitmap 200 ms later for a new page. onMeasure applies the same
 * width rule using a local copy, so the measured size matches the bitmap.
 */
package com.velvotia.android.launcher2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.alphagolauncher.launcher.R;

/**
 * 页码指示器，将所有页码画到一张位图上再绘制。
 */
public class Indicator extends View {

    protected static final int INACTIVE_COLOR = Color.argb(96, 255, 255, 255);
    protected static final int ACTIVE_COLOR = Color.argb(255, 255, 255, 255);

    protected int pageCount; // 页码的个数
    protected int currentPage; // 当前选中页码的号码

    protected int indicateWidth; // 对应页码的宽度
    protected int indicateHeight;
    protected int indicateSpace; // 间距
    protected int indicateTop; // 上面的距离

    // 计算最终的宽度，他决定了对应的高度和最终长度。
    protected int maxWidth; // 最大宽度

    protected Paint normalPaint, focusPaint, strokePaint;

    // 各种颜色的值
    private int normalColor = -1;
    private int focusColor = -1;

    private Resources resources;

    private Bitmap bitmap;

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = context.getResources();
        loadDimensions(context);
        normalPaint = new Paint();
        normalPaint.setColor(INACTIVE_COLOR);
        normalPaint.setAntiAlias(true);

        focusPaint = new Paint();
        focusPaint.setColor(ACTIVE_COLOR);
        focusPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setColor(Color.argb(24, 0, 0, 0));
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setColors(int normalColor, int focusColor) {
        this.normalColor = normalColor;
        this.focusColor = focusColor;

        // Only the paints change; the bitmap keeps the old colors until drawIndicators next runs
        // after setPageCount or a page change.
        normalPaint.setColor(normalColor);
        focusPaint.setColor(focusColor);
    }

    private void loadDimensions(Context context) {
        indicateTop = 0;
        indicateWidth = resources.getDimensionPixelSize(R.dimen.indicator_width);
        indicateHeight = resources.getDimensionPixelSize(R.dimen.indicator_height);
        indicateSpace = resources.getDimensionPixelSize(R.dimen.indicator_space);
        DisplayMetrics dm = resources.getDisplayMetrics();
        // For example, a 1080-pixel-wide screen with a 10-pixel gap allows a row of at most 1060
        // pixels.
        maxWidth = dm.widthPixels - indicateSpace * 2; // 减去左和右的空间，也就是2次
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = indicateTop + indicateHeight;
        int indicateWidth = this.indicateWidth;
        int width = pageCount * indicateWidth + (pageCount - 1) * indicateSpace;
        // 如果超过最大就矫正长度
        if (width > maxWidth) {
            // This branch runs only when the row is too wide, which with positive sizes needs at
            // least one page, so pageCount is never zero here.
            indicateWidth = (maxWidth - (pageCount - 1) * indicateSpace) / pageCount;
            width = pageCount * indicateWidth + (pageCount - 1) * indicateSpace;
        }
        // Both measure specs are ignored; the height is the dot height plus indicateTop.
        setMeasuredDimension(width, height);
    }

    /**
     * Overriding draw without calling super also skips painting the view's background.
     */
    @Override
    public void draw(Canvas canvas) {
        // Only the cached bitmap is drawn, so nothing is drawn until setPageCount has created it.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    public void setCurrentPage(int count, int page) {
        if (count != pageCount) {
            // 页数变化，需要重新计算一下
            setPageCount(count, page);
        } else if (currentPage != page) {
            currentPage = page;
            // The runnable reads currentPage when it runs, so several quick page changes all paint
            // the latest page.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawIndicators();
                    invalidate();
                }
            }, 200);

        }

    }

    public void setPageCount(int count, int page) {
        pageCount = count;
        currentPage = page;
        // The width is reloaded from resources each time, so a dot width shrunk for an earlier,
        // larger count does not carry over.
        indicateWidth = resources.getDimensionPixelSize(R.dimen.indicator_width);
        int width = indicateWidth * pageCount + (pageCount - 1) * indicateSpace;
        // 如果超过最大就矫正长度
        if (width > maxWidth) {
            // For example, maxWidth 1060, gap 10 and 30 dots of 40 pixels need 1490 pixels, so
            // each dot shrinks to (1060 - 290) / 30 = 25, giving a 1040-pixel row.
            indicateWidth = (maxWidth - (pageCount - 1) * indicateSpace) / pageCount;
            width = indicateWidth * pageCount + (pageCount - 1) * indicateSpace;
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // With no pages the width is -indicateSpace, so a 1-pixel-wide bitmap is made instead,
        // because createBitmap rejects non-positive sizes.
        if (width > 0 && indicateHeight > 0) {
            bitmap = Bitmap.createBitmap(width, indicateHeight, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, indicateHeight, Bitmap.Config.ARGB_8888);
        }

        post(new Runnable() {

            @Override
            public void run() {
                requestLayout();
            }
        });

        drawIndicators();
        // 重新绘制！
        requestLayout();
        invalidate();
    }

    private void drawIndicators() {
        if (bitmap == null) return;
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        int space = indicateWidth + indicateSpace;
        int left = 0;
        // Corner radii of half the dot width round the ends, so a dot as tall as it is wide
        // becomes a circle.
        float rx = indicateWidth * 1.0f / 2;
        float ry = indicateWidth * 1.0f / 2;
        for (int i = 0; i < pageCount; i++) {
            // A currentPage outside 0 to pageCount - 1 leaves every dot in the normal color.
            if (i == currentPage) {
                RectF rect = new RectF(left, indicateTop, left + indicateWidth, indicateTop
                        + indicateHeight);
                canvas.drawRoundRect(rect, rx, ry, focusPaint);
            } else {
                RectF rect = new RectF(left, indicateTop, left + indicateWidth, indicateTop
                        + indicateHeight);
                canvas.drawRoundRect(rect, rx, ry, normalPaint);
            }
            left += space; // 最后多加一次没事的
        }
        // Detaches the temporary canvas from the cached bitmap once painting ends.
        canvas.setBitmap(null);
    }
}
