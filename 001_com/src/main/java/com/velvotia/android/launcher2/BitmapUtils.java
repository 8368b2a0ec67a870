package com.velvotia.android.launcher2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.alphagolauncher.launcher.R;

/**
 * Icon bitmaps at the launcher's icon size, and the folder preview's background and ring.
 */
public class BitmapUtils {

    /** Draws d into a size-by-size bitmap. */
    public static Bitmap createIconBitmap(Drawable d, int size) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        d.setBounds(0, 0, size, size);
        d.draw(canvas);
        canvas.setBitmap(null);
        return b;
    }

    public static Drawable getPreviewBackground() {
        return LauncherAppstate.getContext().getResources().getDrawable(R.drawable.folder_preview_bg);
    }

    public static Bitmap getPreviewRingBitmap() {
        return BitmapFactory.decodeResource(LauncherAppstate.getContext().getResources(),
                R.drawable.portal_ring_inner_holo);
    }
}
