package com.velvotia.android.launcher2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of countX by countY cells holding item views (in its ShortcutsContainer). Cell sizes are
 * set by the owner, or else split from the space the layout gets.
 */
public class CellLayout extends ViewGroup {
    private int countX;
    private int countY;
    public int cellWidth;
    public int cellHeight;
    public int widthGap;
    public int heightGap;
    private boolean fixedCellSize;
    private final ShortcutsContainer shortcuts;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        countX = LauncherModel.getCellCountX();
        countY = LauncherModel.getCellCountY();
        shortcuts = new ShortcutsContainer(context, this);
        addView(shortcuts);
    }

    public int getCountX() {
        return countX;
    }

    public int getCountY() {
        return countY;
    }

    public void setGridSize(int x, int y) {
        countX = x;
        countY = y;
        requestLayout();
    }

    /** A hotseat layout starts from the hotseat's cell size. */
    public void setIsHotseat(boolean hotseat) {
        if (hotseat) {
            cellWidth = LauncherConfig.hotseatCellWidth;
            cellHeight = LauncherConfig.hotseatCellHeight;
        }
    }

    public void setCellDimensions(int width, int height, int wGap, int hGap) {
        cellWidth = width;
        cellHeight = height;
        widthGap = wGap;
        heightGap = hGap;
        fixedCellSize = true;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    /** The opacity of the page's background, 0 when it has none. */
    public float getBackgroundAlpha() {
        return getBackground() == null ? 0f : getBackground().getAlpha() / 255f;
    }

    public int getDesiredWidth() {
        return getPaddingLeft() + getPaddingRight() + countX * cellWidth + Math.max(0, countX - 1) * widthGap;
    }

    public int getDesiredHeight() {
        return getPaddingTop() + getPaddingBottom() + countY * cellHeight + Math.max(0, countY - 1) * heightGap;
    }

    public ShortcutsContainer getShortcutsAndWidgets() {
        return shortcuts;
    }

    /** The item view covering cell (x, y), or null. */
    public View getChildAt(int x, int y) {
        for (int i = 0; i < shortcuts.getChildCount(); i++) {
            View child = shortcuts.getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (x >= lp.cellX && x < lp.cellX + lp.spanX && y >= lp.cellY && y < lp.cellY + lp.spanY) {
                return child;
            }
        }
        return null;
    }

    /** Finds the first free spanX by spanY area in reading order; its cell goes into cellXY. */
    public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
        for (int y = 0; y + spanY <= countY; y++) {
            for (int x = 0; x + spanX <= countX; x++) {
                if (isVacant(x, y, spanX, spanY)) {
                    cellXY[0] = x;
                    cellXY[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isVacant(int x, int y, int spanX, int spanY) {
        for (int i = x; i < x + spanX; i++) {
            for (int j = y; j < y + spanY; j++) {
                if (getChildAt(i, j) != null) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams lp, boolean markCells) {
        if (lp.cellX < 0 || lp.cellY < 0 || lp.cellX + lp.spanX > countX || lp.cellY + lp.spanY > countY) {
            return false;
        }
        child.setId(childId);
        shortcuts.addView(child, index, lp);
        return true;
    }

    /** Moves child to cell (cellX, cellY), sliding it there over duration ms after delay ms. */
    public boolean animateChildToPosition(View child, int cellX, int cellY, int duration, int delay,
            boolean permanent, boolean adjustOccupied) {
        if (child == null || child.getParent() != shortcuts) {
            return false;
        }
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int oldX = lp.pixelX;
        int oldY = lp.pixelY;
        lp.cellX = cellX;
        lp.cellY = cellY;
        setupLp(lp);
        child.setTranslationX(oldX - lp.pixelX);
        child.setTranslationY(oldY - lp.pixelY);
        child.animate().translationX(0).translationY(0).setDuration(duration).setStartDelay(delay).start();
        shortcuts.requestLayout();
        return true;
    }

    void setupLp(LayoutParams lp) {
        lp.width = lp.spanX * cellWidth + (lp.spanX - 1) * widthGap;
        lp.height = lp.spanY * cellHeight + (lp.spanY - 1) * heightGap;
        lp.pixelX = lp.cellX * (cellWidth + widthGap);
        lp.pixelY = lp.cellY * (cellHeight + heightGap);
    }

    @Override
    public void removeAllViews() {
        shortcuts.removeAllViews();
    }

    @Override
    public void removeAllViewsInLayout() {
        shortcuts.removeAllViewsInLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        if (!fixedCellSize && countX > 0 && countY > 0) {
            cellWidth = innerWidth / countX;
            cellHeight = innerHeight / countY;
        }
        shortcuts.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        shortcuts.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int spanX = 1;
        public int spanY = 1;
        public int pixelX;
        public int pixelY;

        public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }
    }
}
