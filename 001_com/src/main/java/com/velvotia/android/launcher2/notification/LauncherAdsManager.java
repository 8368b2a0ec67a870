package com.velvotia.android.launcher2.notification;

import com.velvotia.android.launcher2.widget.LauncherAdsView;

import java.util.HashMap;

/**
 * Keeps the banner ads the launcher's ads view shows, by banner index (0 to 2), and the view
 * showing them. A banner index without an ad is filled by the view with its default banner.
 */
public class LauncherAdsManager {
    private static LauncherAdsManager instance;
    private final HashMap<Integer, LauncherAdsView.AdInfo> ads = new HashMap<Integer, LauncherAdsView.AdInfo>();
    private LauncherAdsView adsView;

    public static synchronized LauncherAdsManager getInstance() {
        if (instance == null) {
            instance = new LauncherAdsManager();
        }
        return instance;
    }

    public void setAdsView(LauncherAdsView view) {
        adsView = view;
    }

    public synchronized void copyAdsInto(HashMap<Integer, LauncherAdsView.AdInfo> target) {
        target.putAll(ads);
    }
}
