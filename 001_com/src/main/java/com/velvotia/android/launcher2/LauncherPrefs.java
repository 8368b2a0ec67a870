package com.velvotia.android.launcher2;

import android.content.Context;

/** The page scroll effect chosen in edit mode (1 is the default effect). */
public class LauncherPrefs {
    private static final String KEY_SCROLL_ANIMATION = "scroll_animation";
    private static LauncherPrefs instance;

    public static synchronized LauncherPrefs getInstance() {
        if (instance == null) {
            instance = new LauncherPrefs();
        }
        return instance;
    }

    public int getScrollAnimation(Context context) {
        return context.getSharedPreferences("launcher_info", Context.MODE_PRIVATE)
                .getInt(KEY_SCROLL_ANIMATION, 1);
    }

    public void saveScrollAnimation(Context context, int type) {
        context.getSharedPreferences("launcher_info", Context.MODE_PRIVATE).edit()
                .putInt(KEY_SCROLL_ANIMATION, type).apply();
    }
}
