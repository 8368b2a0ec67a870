package com.velvotia.android.launcher2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** An item's icon as drawn on its view, at the bitmap's own pixel size. */
public class IconDrawable extends BitmapDrawable {
    public IconDrawable(Bitmap bitmap) {
        super(LauncherAppstate.getContext().getResources(), bitmap);
        setTargetDensity(LauncherAppstate.getContext().getResources().getDisplayMetrics());
    }
}
