package com.velvotia.android.launcher2;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * The home screen pages, each a CellLayout of item views. The page indicator follows the
 * current page.
 */
public class Workspace extends PagedView {
    private Launcher launcher;
    private int savedScrollX;
    private final float[] savedTransform = new float[4];

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setup(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    protected void onPageChanged(int page) {
        if (launcher != null) {
            launcher.getPageIndicator().setCurrentPage(getChildCount(), page);
        }
    }

    /** Draws v into a bitmap padding pixels larger than the view. */
    public Bitmap createDragBitmap(View v, Canvas canvas, int padding) {
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth() + padding), Math.max(1, v.getHeight() + padding),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(b);
        canvas.translate(padding / 2f - v.getScrollX(), padding / 2f - v.getScrollY());
        v.draw(canvas);
        canvas.setBitmap(null);
        return b;
    }

    /** Scrolls to page as it will rest, until resetFinalScrollForPageChange. */
    public void setFinalScrollForPageChange(int page) {
        savedScrollX = getScrollX();
        setScrollX(getPageOffset(page));
    }

    public void resetFinalScrollForPageChange(int page) {
        setScrollX(savedScrollX);
    }

    /** Takes the page's scroll-effect transform off, until resetTransitionTransform. */
    public void setFinalTransitionTransform(CellLayout layout) {
        savedTransform[0] = layout.getScaleX();
        savedTransform[1] = layout.getScaleY();
        savedTransform[2] = layout.getTranslationX();
        savedTransform[3] = layout.getRotationY();
        layout.setScaleX(1f);
        layout.setScaleY(1f);
        layout.setTranslationX(0f);
        layout.setRotationY(0f);
    }

    public void resetTransitionTransform(CellLayout layout) {
        layout.setScaleX(savedTransform[0]);
        layout.setScaleY(savedTransform[1]);
        layout.setTranslationX(savedTransform[2]);
        layout.setRotationY(savedTransform[3]);
    }

    public void addInScreen(View child, long container, int screen, int x, int y, int spanX, int spanY) {
        addInScreen(child, container, screen, x, y, spanX, spanY, false);
    }

    /** Adds child at cell (x, y) of a page, or of the hotseat when container is -101. */
    public void addInScreen(View child, long container, int screen, int x, int y, int spanX, int spanY,
            boolean insert) {
        CellLayout layout = launcher.getCellLayout(container, screen);
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(x, y, spanX, spanY);
        Object tag = child.getTag();
        int id = tag instanceof ItemInfo ? (int) ((ItemInfo) tag).id : View.NO_ID;
        layout.addViewToCellLayout(child, insert ? 0 : -1, id, lp, true);
        child.setOnClickListener(launcher);
    }

    /** Overshoots the end a little and settles back; tension sets how far. */
    public static class ScrollInterpolator implements TimeInterpolator {
        private final float tension;

        public ScrollInterpolator(float tension) {
            this.tension = tension;
        }

        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * ((tension + 1) * t + tension) + 1.0f;
        }
    }
}
