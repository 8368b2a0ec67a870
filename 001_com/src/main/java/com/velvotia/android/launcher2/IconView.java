package com.velvotia.android.launcher2;

import android.content.Context;
import android.widget.FrameLayout;

/** An item's view that draws its icon itself rather than as a BubbleTextView. */
public class IconView extends FrameLayout {
    public IconView(Context context) {
        super(context);
    }
}
