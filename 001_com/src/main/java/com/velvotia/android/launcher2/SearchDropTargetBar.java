package com.velvotia.android.launcher2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alphagolauncher.launcher.R;

/** The bar above the workspace holding the remove target a dragged item can be dropped on. */
public class SearchDropTargetBar extends FrameLayout {
    public DropTarget dropTarget;

    public SearchDropTargetBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dropTarget = (DropTarget) findViewById(R.id.delete_target);
    }
}
