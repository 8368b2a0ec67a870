/*
 * Reports view, download and apply events for a resource item to three sinks: a statistics URL
 * built by StoreApi and sent through DownloadManager, an EventTracker StatEvent, and a
 * Facebook-style logger event. Each method first maps the item's exact class to a type number and
 * a theme id. It then fires the three reports in that order, with its own action value.
 */
package com.quadetia.themestore.analytics;

import android.os.Bundle;

import com.quadetia.themestore.network.StoreApi;
import com.quadetia.themestore.manager.DownloadManager;
import com.quadetia.themestore.model.LocalItem;
import com.quadetia.themestore.model.LocalThemeSet;
import com.quadetia.themestore.model.OnlineThemeSet;
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeSet;
import com.quadetia.themestore.model.ThemeStatus;

public class StatisticsTracker {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile StatisticsTracker instance = null;

    public static StatisticsTracker getInstance() {
        if (instance == null) {
            synchronized (StatisticsTracker.class) {
                if (instance == null) {
                    instance = new StatisticsTracker();
                }
            }
        }
        return instance;
    }

    public void logView(ResourceItem item) {
        String themeId = item.themeId;
        int id = -1;
        // This matches exact classes, not subclasses, so an instance of any other subclass keeps
        // type -1 and the plain themeId.
        if (item.getClass().equals(ThemeSet.class)) {
            id = 0;
        } else if (item.getClass().equals(ThemeStatus.class)) {
            id = 1;
        } else if (item.getClass().equals(OnlineThemeSet.class)) {
            id = 2;
        } else if (item.getClass().equals(LocalThemeSet.class)) {
            id = 3;
        } else if (item.getClass().equals(LocalItem.class)) {
            id = 4;
            // Local items get a composite id, used by all three reports below. For example,
            // themeId "t1" and name "blue" give "t1_blue".
            themeId = item.themeId + "_" + item.name;
        }

        // 上报服务器
        String urlBuild = StoreApi.getInstance()
                .buildStatisUrl(null, id, themeId, null, null, 1, item.backupPath, -1);
        // The action argument passed to buildStatisUrl is 1 here, 2 in logDownload and 3 in
        // logApply. The last argument is -1 everywhere except logApply, which passes its result.
        DownloadManager.getInstance().send(urlBuild);

        // The StatEvent payload joins id and type, e.g. "t1,2" for an OnlineThemeSet. Views use
        // event 4, downloads 17 and applies 18.
        EventTracker.getInstance().track(new StatEvent(4, themeId + "," + id));

        // 上报facebook
        Bundle bundle = new Bundle();
        bundle.putString("fb_content_id", themeId);
        bundle.putString("fb_content_type", id + "");
        // fb_content_type carries the numeric type as a string, so an unmatched class reaches the
        // logger as "-1".
        AnalyticsHelper.getInstance().logger.logEvent("fb_mobile_content_view", bundle);
    }

    public void logDownload(ResourceItem item) {
        String themeId = item.themeId;
        int id = -1;

        if (item.getClass().equals(ThemeSet.class)) {
            id = 0;
        } else if (item.getClass().equals(ThemeStatus.class)) {
            id = 1;
        } else if (item.getClass().equals(OnlineThemeSet.class)) {
            id = 2;
        } else if (item.getClass().equals(LocalThemeSet.class)) {
            id = 3;
        } else if (item.getClass().equals(LocalItem.class)) {
            id = 4;
            themeId = item.themeId + "_" + item.name;
        }
        // 上报服务器
        String urlBuild = StoreApi.getInstance()
                .buildStatisUrl(null, id, themeId, null, null, 2, item.backupPath, -1);
        DownloadManager.getInstance().send(urlBuild);
        EventTracker.getInstance().track(new StatEvent(17, themeId + "," + id));

        // 上报facebook
        Bundle bundle = new Bundle();
        bundle.putString("fb_content_id", themeId);
        bundle.putString("fb_content_type", id + "");
        AnalyticsHelper.getInstance().logger.logEvent("download", bundle);

    }

    /**
     * result is forwarded only to the statistics URL; the StatEvent and the logger event do not
     * include it.
     */
    public void logApply(ResourceItem item, int result) {
        String themeId = item.themeId;
        int id = -1;
        if (item.getClass().equals(ThemeSet.class)) {
            id = 0;
        } else if (item.getClass().equals(ThemeStatus.class)) {
            id = 1;
        } else if (item.getClass().equals(OnlineThemeSet.class)) {
            id = 2;
        } else if (item.getClass().equals(LocalThemeSet.class)) {
            id = 3;
        } else if (item.getClass().equals(LocalItem.class)) {
            id = 4;
            themeId = item.themeId + "_" + item.name;
        }
        // 上报服务器
        String urlBuild = StoreApi.getInstance()
                .buildStatisUrl(null, id, themeId, null, null, 3, item.backupPath, result);
        DownloadManager.getInstance().send(urlBuild);
        EventTracker
                .getInstance()
                .track(
                        new StatEvent(
                                18, themeId + "," + id));
        // 上报facebook
        Bundle bundle = new Bundle();
        bundle.putString("fb_content_id", themeId);
        bundle.putString("fb_content_type", id + "");
        AnalyticsHelper.getInstance().logger.logEvent("apply", bundle);
    }
}
