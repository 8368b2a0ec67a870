package com.velvotia.android.launcher2;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The launcher's process-wide state: its context and icon cache.
 */
public class LauncherAppstate {
    private static LauncherAppstate instance;
    private static Context context;
    /** Verification of this build; nothing here can verify it, so it stays unverified. */
    public static final Verifier verifier = new Verifier();
    public static final BitmapHelper bitmapHelper = new BitmapHelper();
    private final IconCache iconCache;

    private LauncherAppstate(Context context) {
        iconCache = new IconCache(context);
    }

    /** Sets the application context; state made for another context is dropped. */
    public static synchronized void setContext(Context ctx) {
        if (context != ctx.getApplicationContext()) {
            context = ctx.getApplicationContext();
            instance = null;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized LauncherAppstate getInstance() {
        if (instance == null) {
            instance = new LauncherAppstate(context);
        }
        return instance;
    }

    public IconCache getIconCache() {
        return iconCache;
    }

    public static class Verifier {
        public boolean isVerified() {
            return false;
        }
    }

    public static class BitmapHelper {
        /** Scales bitmap by the factors scaleX and scaleY. */
        public Bitmap scaleBitmap(Bitmap bitmap, float scaleX, float scaleY) {
            return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scaleX),
                    Math.round(bitmap.getHeight() * scaleY), true);
        }
    }
}
