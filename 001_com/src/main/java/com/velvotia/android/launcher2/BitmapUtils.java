package com.velvotia.android.launcher2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.content.Context;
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

    /**
     * Draws src at the workspace icon size. When the config formats icons and src is not a full
     * icon, it sits on a rounded plate whose colour comes from key, so a key keeps its colour.
     */
    public static Bitmap createIconBitmap(Bitmap src, Context context, int key, boolean fullIcon) {
        int size = LauncherConfig.workspaceIconWidth > 0 ? LauncherConfig.workspaceIconWidth
                : (int) (48 * context.getResources().getDisplayMetrics().density);
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        Rect dst = new Rect(0, 0, size, size);
        if (LauncherConfig.needsFormatIcon() && !fullIcon) {
            Paint plate = new Paint(Paint.ANTI_ALIAS_FLAG);
            plate.setColor(Color.HSVToColor(new float[]{(key & 0x7fffffff) % 360, 0.45f, 0.85f}));
            canvas.drawRoundRect(new RectF(dst), size / 5f, size / 5f, plate);
            dst.inset(size / 8, size / 8);
        }
        canvas.drawBitmap(src, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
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
