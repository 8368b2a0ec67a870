package com.velvotia.android.launcher2;

import android.content.Context;
import android.content.SharedPreferences;

import com.alphagolauncher.launcher.R;

/** The desktop settings switches, kept under their row labels in the launcher_info prefs. */
public class LauncherSettings {
    private static LauncherSettings instance;

    public static synchronized LauncherSettings getInstance() {
        if (instance == null) {
            instance = new LauncherSettings();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return LauncherAppstate.getContext().getSharedPreferences("launcher_info", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** Whether the workspace wraps from its last page to its first. */
    public boolean isLoopEnabled() {
        return getBoolean(LauncherAppstate.getContext().getString(R.string.desktop_settings_loop));
    }
}
