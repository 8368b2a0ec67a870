package com.velvotia.android.launcher2;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.velvotia.android.launcher2.effect.ChildDispersionTransformer;
import com.velvotia.android.launcher2.effect.ChildRotateTransformer;
import com.velvotia.android.launcher2.effect.CubeOutTransformer;
import com.velvotia.android.launcher2.effect.CubeTransformer;
import com.velvotia.android.launcher2.effect.DepthScaleTransformer;
import com.velvotia.android.launcher2.effect.FlipTransformer;
import com.velvotia.android.launcher2.effect.NoneTransformer;
import com.velvotia.android.launcher2.effect.PageTransformer;
import com.velvotia.android.launcher2.effect.PivotTransformer;
import com.velvotia.android.launcher2.effect.RotateTransformer;
import com.velvotia.android.launcher2.effect.SpiralTransformer;
import com.velvotia.android.launcher2.effect.ZoomTransformer;

/**
 * The home screen pages, each a CellLayout of item views. The page indicator follows the
 * current page.
 */
public class Workspace extends PagedView {
    private Launcher launcher;
    private int savedScrollX;
    private final float[] savedTransform = new float[4];
    private final LaunchHelper helper = new LaunchHelper();
    private PageTransformer transformer;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setup(Launcher launcher) {
        this.launcher = launcher;
    }

    public LaunchHelper getHelper() {
        return helper;
    }

    /**
     * Applies the page effect of type, the number the edit mode's picker saves: 1 none, 2 layer,
     * 3 box, 4 box in, 5 flip, 6 zoom, 7 windmill, 8 spiral, 9 rotate, 10 dispersion, 11 child
     * rotation. The pages lose the old effect's transform; the new one acts as they scroll.
     */
    public void setScrollAnimation(int type) {
        if (transformer != null) {
            transformer.disable();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            page.setRotation(0f);
            page.setRotationY(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
            page.setTranslationX(0f);
            page.setTranslationY(0f);
            page.setAlpha(1f);
        }
        switch (type) {
            case 2: transformer = new DepthScaleTransformer(this); break;
            case 3: transformer = new CubeTransformer(this); break;
            case 4: transformer = new CubeOutTransformer(this); break;
            case 5: transformer = new FlipTransformer(this); break;
            case 6: transformer = new ZoomTransformer(this); break;
            case 7: transformer = new PivotTransformer(this); break;
            case 8: transformer = new SpiralTransformer(this); break;
            case 9: transformer = new RotateTransformer(this); break;
            case 10: transformer = new ChildDispersionTransformer(this); break;
            case 11: transformer = new ChildRotateTransformer(this); break;
            default: transformer = new NoneTransformer(this); break;
        }
    }

    /** The effect is enabled on the first scroll, once the pages are laid out. */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (transformer != null && getChildCount() > 0) {
            if (!transformer.enabled) {
                transformer.enable();
            }
            transformer.transformPage(l + getWidth() / 2);
        }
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
