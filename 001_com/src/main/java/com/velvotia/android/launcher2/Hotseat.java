/*
 * Hosts the hotseat as a frame around the CellLayout found by id after inflation. The constructor
 * fixes countX, countY and whether the grid is transposed, meaning landscape with the transpose
 * resource set. onFinishInflate applies padding and grid size to that CellLayout and empties it.
 * The map methods translate between a hotseat index and cell coordinates. onMeasure forces the
 * height to the configured cell height and sets the gap between cells. setup must run before
 * getHitRect, which reads the launcher's workspace.
 */
package com.velvotia.android.launcher2;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.alphagolauncher.launcher.R;

public class Hotseat extends FrameLayout {
    private Launcher launcher;
    private CellLayout layout;
    // enables the custom measurement in onMeasure
    private boolean customMeasure = false;
    private int countX;
    private int countY;
    private boolean transposeWithOrientation;
    private boolean landscape;

    public Hotseat(Context context) {
        this(context, null);
    }

    public Hotseat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Hotseat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor chain ends here, so onMeasure always takes the custom path.
        customMeasure = true;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Hotseat, defStyle, 0);
        Resources r = context.getResources();

        countX = LauncherConfig.defaultHotseatCountX;
        // This is -1 when the attribute is missing; onFinishInflate then replaces any negative
        // count with the LauncherModel value.
        countY = a.getInt(1, -1);
        a.recycle();
        transposeWithOrientation = r.getBoolean(R.bool.hotseat_transpose_layout_with_orientation);
        landscape = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setup(Launcher launcher) {
        this.launcher = launcher;
        setOnKeyListener(new HotseatKeyListener());
    }

    CellLayout getLayout() {
        return layout;
    }

    private boolean isTransposed() {
        return landscape && transposeWithOrientation;
    }

    int mapToHotseatX(int cellX, int cellY) {
        if (isTransposed()) {
            // Transposed hotseats run down a column in reversed row order: with 5 rows, cellY 4
            // maps to index 0 and cellY 0 maps to index 4.
            return layout.getCountY() - cellY - 1;
        } else {
            return cellX;
        }
    }

    int mapToCellX(int hotseatX) {
        // Together with mapToCellY this undoes mapToHotseatX: transposed indexes sit in column 0,
        // otherwise the index is the column itself.
        return isTransposed() ? 0 : hotseatX;
    }

    int mapToCellY(int hotseatX) {
        // For example, countY 5 and hotseatX 1 give row 3; untransposed, every index lies in row
        // 0.
        return isTransposed() ? layout.getCountY() - (hotseatX + 1) : 0;
    }

    public boolean isOccupied(int index) {
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (countX < 0) countX = LauncherModel.getCellCountX();
        if (countY < 0) countY = LauncherModel.getCellCountY();

        // The child with id layout must be a CellLayout, and getLayout returns null until this
        // runs.
        layout = (CellLayout) findViewById(R.id.layout);
        layout.setPadding(LauncherConfig.hotseatLayoutLeftPadding, LauncherConfig.hotseatLayoutTopPadding,
                LauncherConfig.hotseatLayoutRightPadding, LauncherConfig.hotseatLayoutBottomPadding);
        layout.setGridSize(countX, countY);
        layout.setIsHotseat(true);

        clearLayout();
    }

    void clearLayout() {
        layout.removeAllViewsInLayout();
    }

    @Override
    public void getHitRect(Rect r) {
        super.getHitRect(r);
        // Moves the hit rectangle up by the workspace's top position; launcher comes from setup,
        // so a call before setup throws a NullPointerException.
        r.offset(0, -launcher.getWorkspace().getTop());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!customMeasure) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int desiredWidthMode = MeasureSpec.getMode(widthMeasureSpec);
            int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);

            int desiredWidthMode2 = MeasureSpec.getMode(heightMeasureSpec);
            // The height ignores heightMeasureSpec and is always the configured hotseat cell
            // height.
            int desiredWidth2 = LauncherConfig.hotseatCellHeight;
            // A width of zero, as an UNSPECIFIED spec may give, or a zero cell height falls back
            // to FrameLayout's measuring.
            if (desiredWidth > 0 && desiredWidth2 > 0) {
                // measure the child views
                int widthPadding = getPaddingLeft() + getPaddingRight();
                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    // Each child is cast to CellLayout below, so the frame must hold only
                    // CellLayouts.
                    View child = getChildAt(i);
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();

                    int childWidthMeasureSpec;
                    int childHeightMeasureSpec;

                    if (lp.width == LayoutParams.WRAP_CONTENT) {
                        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(desiredWidth - widthPadding,
                                MeasureSpec.AT_MOST);
                    } else { // Equals MATCH_PARENT/FILL_PARENT or a fixed size
                        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(desiredWidth - widthPadding,
                                MeasureSpec.EXACTLY);
                    }

                    if (lp.height == LayoutParams.WRAP_CONTENT) {
                        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredWidth2,
                                MeasureSpec.AT_MOST);
                    } else { // Equals MATCH_PARENT/FILL_PARENT or a fixed size
                        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredWidth2, MeasureSpec.EXACTLY);
                    }

                    // spread the remaining width evenly between the cells
                    int widthPadding2 = ((CellLayout) child).getPaddingLeft() + ((CellLayout) child).getPaddingRight();
                    int cellHeight = desiredWidth2 / countY;
                    int cellWidth = (desiredWidth - widthPadding - widthPadding2) / countX;
                    // The gap splits the width left over after the child's current cellWidth
                    // across countX - 1 spaces, so countX must be at least 2. For example, width
                    // 1080, no frame padding, child padding 20 + 20, cellWidth 200 and countX 5
                    // give (1080 - 40 - 1000) / 4 = 10.
                    int widthGap = (desiredWidth - widthPadding - widthPadding2 - ((CellLayout) child).cellWidth * countX) / (countX - 1);
                    ((CellLayout) child).setCellDimensions(LauncherConfig.hotseatCellWidth, LauncherConfig.hotseatCellHeight, widthGap, 0);
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                }
                // The frame reports exactly the spec width, with nothing added for padding, and
                // the configured cell height.
                setMeasuredDimension(desiredWidth, desiredWidth2);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
