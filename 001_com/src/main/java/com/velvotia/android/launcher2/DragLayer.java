package com.velvotia.android.launcher2;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The launcher's root view. It hands touches to the DragController while a drag runs, holds the
 * drag view, places children with custom positions, and maps descendants into its coordinates.
 */
public class DragLayer extends FrameLayout {
    private DragController dragController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(DragController controller) {
        dragController = controller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragController.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return dragController.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    /**
     * Fills loc with the top-left of descendant in this layer's coordinates and returns the
     * descendant's scale relative to this layer.
     */
    public float getLocationInDragLayer(View descendant, int[] loc) {
        float[] pt = {0, 0};
        float scale = 1.0f;
        View v = descendant;
        while (v != this && v != null) {
            v.getMatrix().mapPoints(pt);
            scale *= v.getScaleX();
            pt[0] += v.getLeft();
            pt[1] += v.getTop();
            if (!(v.getParent() instanceof View)) {
                break;
            }
            v = (View) v.getParent();
            pt[0] -= v.getScrollX();
            pt[1] -= v.getScrollY();
        }
        loc[0] = Math.round(pt[0]);
        loc[1] = Math.round(pt[1]);
        return scale;
    }

    /** Fills r with descendant's bounds in this layer's coordinates; returns its scale. */
    public float getDescendantRectRelativeToSelf(View descendant, Rect r) {
        int[] loc = new int[2];
        float scale = getLocationInDragLayer(descendant, loc);
        r.set(loc[0], loc[1], (int) (loc[0] + scale * descendant.getWidth()),
                (int) (loc[1] + scale * descendant.getHeight()));
        return scale;
    }

    public void getViewRectRelativeToSelf(View v, Rect r) {
        getDescendantRectRelativeToSelf(v, r);
    }

    public void removeDragView(DragView dragView) {
        removeView(dragView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams
                    && ((LayoutParams) child.getLayoutParams()).customPosition) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
            }
        }
    }

    /** Children with customPosition set are laid out at (x, y) with their width and height. */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public int x;
        public int y;
        public boolean customPosition = false;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
