package com.velvotia.android.launcher2.dynamic;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.velvotia.android.launcher2.IconView;

/** An item view drawn by a theme's dynamic icon; snapshotDrawable is its current image. */
public class DynamicIconView extends IconView {
    public Drawable snapshotDrawable;

    public DynamicIconView(Context context) {
        super(context);
    }
}
