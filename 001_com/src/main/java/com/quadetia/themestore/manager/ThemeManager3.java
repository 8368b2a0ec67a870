/*
 * Fetches theme lists, category records and theme details from the store API, parses the responses
 * into ThemeDataStore, and reports to a ThemeListCallback from Runnables posted to mainHandler. It
 * also queues local theme work (scan, file load, apply, restore default) as messages on
 * ThemeManager2's handler. Each network method posts a URL through DownloadManager. Its onSuccess
 * and onFailure post the parsing and callback work to mainHandler and then call the base callback.
 * Paged lists keep their next page number in ThemeDataStore, keyed either by list type or by
 * version string. loadCategoryList fills the 2100 records that the search branch of loadThemeList
 * reads. Deletion removes the theme file first, and only when that works does it clear stores,
 * content provider rows and download rows and send broadcasts.
 */
package com.quadetia.themestore.manager;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.channel.base.BaseThemeUtil;
import com.quadetia.themestore.database.ThemeDatabase.LocalIconColumns;
import com.quadetia.themestore.database.ThemeDatabase.LocalLockscreenColumns;
import com.quadetia.themestore.database.ThemeDatabase.LocalThemeColumns;
import com.quadetia.themestore.download.DownloadDatabase;
import com.quadetia.themestore.download.DownloadInfo;
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeRecord;
import com.quadetia.themestore.model.ThemeSet;
import com.quadetia.themestore.analytics.AnalyticsHelper;
import com.quadetia.themestore.analytics.EventTracker;
import com.quadetia.themestore.analytics.StatEvent;
import com.quadetia.themestore.analytics.StatisticsTracker;
import com.quadetia.themestore.network.StoreApi;
import com.quadetia.themestore.network.response.ResponseCallback;
import com.quadetia.themestore.util.ThemeConstants;
import com.quadetia.themestore.util.ThemeLog;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;

public class ThemeManager3 extends RequestManager {

    /**
     * One shared instance, made on the first getInstance call, so timeoutCount is shared by every
     * caller.
     */
    private static ThemeManager3 instance = null;

    public static ThemeManager3 getInstance() {
        if (null == instance) {
            synchronized (ThemeManager3.class) {
                if (null == instance) {
                    instance = new ThemeManager3();
                }
            }
        }
        return instance;
    }

    /**
     * Payload of MSG_MOVE_PRIORITY messages: the theme file path to apply, paired with the
     * callback that ThemeManager2's handler reports to.
     */
    public class PendingApply {
        String path;
        ThemeListCallback callback;

        public PendingApply(String path, ThemeListCallback callback) {
            this.path = path;
            this.callback = callback;
        }
    }

    /**
     * Counts loadThemeList failures of the three listed exception classes. It goes back to 0 only
     * when it passes 3 and the host is switched; a success does not reset it.
     */
    private int timeoutCount = 0;

    /**
     * Requests one page of a theme list and reports it under the list type qid, which also keys
     * the stored page counter. A search by uid gives 600 plus that category record's likes, or 999
     * when the record isn't cached. Sort "new" gives 300, "hot" gives 400, and otherwise it is 200
     * when isfree is 1, else 999. Example: sort "hot" with stored page 2 and 20 items back gives
     * onListResult(400, 2, 20, false), and page 3 is stored.
     */
    public void loadThemeList(final String uid,
                              final String sort,
                              final String style,
                              final int isfree,
                              final String version,
                              final ThemeListCallback callback) {
        int qid = -1;
        // A non-empty uid takes precedence over sort and isfree.
        if (uid != null && !"".equals(uid)) { // from search
            qid = 600;
            ThemeRecord record = ThemeDataStore.getInstance().findRecord(
                    2100, uid);
            if (null != record) {
                qid += record.likes;
            } else {
                // The record is absent, for example while loadCategoryList has not yet filled
                // 2100, so the shared 999 counter is used.
                qid = 999;
            }
        } else if ("new".equals(sort)) {
            qid = 300;
        } else if ("hot".equals(sort)) {
            qid = 400;
        } else {
            if (isfree == 1) {
                qid = 200;
            } else {
                qid = 999;
            }
        }
        // The page and type are copied into finals so the anonymous callback and Runnable can read
        // them.
        final int pageIndex = ThemeDataStore.getInstance().getIntValue(qid);
        final int listType = qid;
        DownloadManager.getInstance().post(StoreApi.getInstance().buildListUrl(0, uid, sort,
                style, isfree, pageIndex, version), new ResponseCallback<String>() {

            @Override
            public void onSuccess(final String body) {
                ThemeLog.debug(body);
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ArrayList<ResourceItem> outList = new ArrayList<ResourceItem>();
                        String strStatus = StoreApi.getInstance().parseItems(
                                body, 0, listType, outList);
                        // The parser returns the string "true" on success; any other string is
                        // passed to onListError as the message.
                        if ("true".equals(strStatus)) {
                            // Fewer than 18 items marks the last page: 12 items gives
                            // onListResult(type, page, 12, true).
                            if (outList.size() < 18) {
                                if (null != callback) {
                                    callback.onListResult(listType, pageIndex,
                                            outList.size(), true);
                                }
                            } else if (null != callback) {
                                callback.onListResult(listType, pageIndex,
                                        outList.size(), false);
                            }
                            // The counter advances after every successful parse, including a short
                            // last page, so another call asks for the page after it.
                            ThemeDataStore.getInstance().setIntValue(listType,
                                    pageIndex + 1);
                        } else {
                            if (null != callback) {
                                callback.onListError(listType, null, -1,
                                        strStatus);
                            }
                        }
                    }
                });
                // The base callback runs at once, before the posted Runnable parses the body.
                super.onSuccess(body);
            }

            @Override
            public void onFailure(final Throwable error, final int errorNo,
                                  final String strMsg) {
                ThemeLog.error("onFailure," + "Throwable:" + error
                        + ",errorNo:" + errorNo + ",strMsg:" + strMsg);
                // Class equality is exact, so subclasses of these exceptions are not counted.
                if (error.getClass().equals(ConnectTimeoutException.class)
                        || error.getClass().equals(
                        HttpResponseException.class)
                        || error.getClass().equals(
                        ConnectionPoolTimeoutException.class)) {
                    timeoutCount++;
                    // The fourth counted failure switches the host and restarts the count from 0.
                    if (timeoutCount > 3) {
                        StoreApi.getInstance().switchHost();
                        timeoutCount = 0;
                    }
                }
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onListError(listType, error, errorNo,
                                    strMsg);
                        }
                    }
                });
                super.onFailure(error, errorNo, strMsg);
            }
        });
    }

    /**
     * Used by applyLocalTheme when no local file exists. parseThemeDetail handles the body, and
     * the outcome is reported with list type -1, page 0 and count 0, always marked as the last
     * page on success.
     */
    private void fetchThemeInfo(final String uid, final ThemeListCallback callback) {
        DownloadManager.getInstance().post(StoreApi.getInstance().buildDetailUrl(0, uid),
                new ResponseCallback<String>() {

            @Override
            public void onSuccess(final String body) {
                ThemeLog.debug(body);
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        String strStatus = StoreApi.getInstance().parseThemeDetail(body);
                        if ("true".equals(strStatus)) {
                            if (null != callback) {
                                callback.onListResult(-1, 0, 0, true);
                            }
                        } else {
                            if (null != callback) {
                                callback.onListError(-1, null, -1, strStatus);
                            }
                        }
                    }
                });
                super.onSuccess(body);
            }

            @Override
            public void onFailure(final Throwable error, final int errorNo,
                                  final String strMsg) {
                ThemeLog.error("onFailure," + "Throwable:" + error
                        + ",errorNo:" + errorNo + ",strMsg:" + strMsg);
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onListError(-1, error, errorNo, strMsg);
                        }
                    }
                });
                super.onFailure(error, errorNo, strMsg);
            }
        });
    }

    /**
     * Loads the whole ranked list into set 700 in one request and reports it as page 0, the last
     * page. Clearing before the request leaves set 700 empty until a response parses, and it stays
     * empty if the request fails.
     */
    public void loadRankedList(final String version, final ThemeListCallback callback) {
        ThemeDataStore.getInstance().clearThemeSets(700);
        DownloadManager.getInstance().post(StoreApi.getInstance().buildLikeUrl(0, version, -1),
                new ResponseCallback<String>() {

            @Override
            public void onSuccess(final String body) {
                ThemeLog.debug(body);
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ArrayList<ResourceItem> outList = new ArrayList<ResourceItem>();
                        String strStatus = StoreApi.getInstance().parseAndCacheItems(
                                body, 0, 700, outList);
                        if ("true".equals(strStatus)) {
                            if (null != callback) {
                                callback.onListResult(700, 0,
                                        outList.size(), true);
                            }
                        } else {
                            if (null != callback) {
                                callback.onListError(700, null, -1,
                                        strStatus);
                            }
                        }
                    }
                });
                super.onSuccess(body);
            }

            @Override
            public void onFailure(final Throwable error, final int errorNo,
                                  final String strMsg) {
                ThemeLog.error("onFailure," + "Throwable:" + error
                        + ",errorNo:" + errorNo + ",strMsg:" + strMsg);
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onListError(700, error,
                                    errorNo, strMsg);
                        }
                    }
                });
                super.onFailure(error, errorNo, strMsg);
            }
        });
    }

    /**
     * Pages through the same set 700, but keeps the page counter under the version string through
     * setStringValue and getStringValue. isRefresh restarts it at 0. Unlike loadRankedList, set
     * 700 is not cleared here.
     */
    public void loadThemesPage(final String version, final boolean isRefresh,
                               final ThemeListCallback callback) {
        if (isRefresh) {
            ThemeDataStore.getInstance().setStringValue(version, 0);
        }
        final int page = ThemeDataStore.getInstance().getStringValue(version);
        DownloadManager.getInstance().post(StoreApi.getInstance().buildLikesUrl(0, version, -1,
                page), new ResponseCallback<String>() {

            @Override
            public void onSuccess(final String body) {
                ThemeLog.debug(body);
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ArrayList<ResourceItem> outList = new ArrayList<ResourceItem>();
                        String strStatus = StoreApi.getInstance().parseAndCacheItems(
                                body, 0, 700, outList);
                        if ("true".equals(strStatus)) {
                            // The threshold here is 9, and the counter advances only on a full
                            // page. Page 1 returning 5 items gives onListResult(700, 1, 5, true),
                            // and the counter stays 1, so the next call fetches page 1 again.
                            if (outList.size() < 9) {
                                if (null != callback) {
                                    callback.onListResult(700, page,
                                            outList.size(), true);
                                }
                            } else {
                                if (null != callback) {
                                    callback.onListResult(700, page,
                                            outList.size(), false);
                                }
                                ThemeDataStore.getInstance().setStringValue(version, page + 1);
                            }
                        } else {
                            if (null != callback) {
                                callback.onListError(700, null, -1,
                                        strStatus);
                            }
                        }
                    }
                });
                super.onSuccess(body);
            }

            @Override
            public void onFailure(final Throwable error, final int errorNo,
                                  final String strMsg) {
                ThemeLog.error("onFailure," + "Throwable:" + error
                        + ",errorNo:" + errorNo + ",strMsg:" + strMsg);
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onListError(700, error,
                                    errorNo, strMsg);
                        }
                    }
                });
                super.onFailure(error, errorNo, strMsg);
            }
        });
    }

    /**
     * Clearing 2100 first means a loadThemeList search made during this request finds no record
     * and uses list type 999.
     */
    public void loadCategoryList(final ThemeListCallback callback) {
        ThemeDataStore.getInstance().clearRecords(2100);
        DownloadManager.getInstance().post(StoreApi.getInstance().buildLabelListUrl(0),
                new ResponseCallback<String>() {

            @Override
            public void onSuccess(final String body) {
                ThemeLog.debug(body);
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ArrayList<ThemeRecord> outList = new ArrayList<ThemeRecord>();
                        String strStatus = StoreApi.getInstance().parseBaseList(
                                body, 0, outList);
                        if ("true".equals(strStatus)) {
                            if (null != callback) {
                                callback.onListResult(2100, 0,
                                        outList.size(), true);
                            }
                        } else {
                            if (null != callback) {
                                callback.onListError(2100, null, -1,
                                        strStatus);
                            }
                        }
                    }
                });
                super.onSuccess(body);
            }

            @Override
            public void onFailure(final Throwable error, final int errorNo,
                                  final String strMsg) {
                ThemeLog.error("onFailure," + "Throwable:" + error
                        + ",errorNo:" + errorNo + ",strMsg:" + strMsg);
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onListError(2100, error, errorNo,
                                    strMsg);
                        }
                    }
                });
                super.onFailure(error, errorNo, strMsg);
            }
        });
    }

    /**
     * Being synchronized and checking the loaded flag makes only the first call send the scan
     * message. The flag is set when the message is sent, not when the scan ends, so the callbacks
     * of later calls are never passed on.
     */
    public synchronized void scheduleSync(ThemeListCallback obj) {
        if (!ThemeDataStore.getInstance().loaded) {
            Message msg = Message.obtain();
            msg.what = ThemeManager2.MSG_SCAN_THEMES;
            msg.obj = obj;
            ThemeManager2.getInstance().getHandler().sendMessage(msg);
            ThemeDataStore.getInstance().loaded = true;
        }
    }

    /**
     * Wraps the path and callback in PendingApply so ThemeManager2's handler can apply the file
     * and answer that callback.
     */
    private synchronized void sendApplyMessage(String path, ThemeListCallback callback) {
        Message msg = Message.obtain();
        msg.what = ThemeManager2.MSG_MOVE_PRIORITY;
        msg.obj = new PendingApply(path, callback);
        ThemeManager2.getInstance().getHandler().sendMessage(msg);
    }

    /**
     * Returns true only when an apply message was queued. Progress 8 or 16 with a file applies
     * that file directly. Otherwise THEMES_DIR is searched for the file named themeId + ".theme".
     * If nothing matches, false is
     * returned and the callback hears back through fetchThemeInfo instead.
     */
    public synchronized boolean applyLocalTheme(ThemeSet item, ThemeListCallback callback) {
        boolean result = false;
        if (item != null) {
            // Progress 8 is the value notifyDownloaded sets once a download finishes.
            if ((item.progress == 8 || item.progress == 16) && item.file != null) {
                sendApplyMessage(item.file.getAbsolutePath(), callback);
                result = true;
            } else {
                File dir = new File(ThemeConstants.THEMES_DIR);
                if (dir.exists() && dir.isDirectory()) {
                    File[] temps = dir.listFiles();
                    if (temps != null) {
                        for (File temp : temps) {
                            // The name must match exactly; the first match is applied and the
                            // early return skips fetchThemeInfo.
                            if (temp.getName().equals(item.themeId + ".theme")) {
                                sendApplyMessage(temp.getAbsolutePath(), callback);
                                return true;
                            }
                        }
                    }
                }
                // Here the callback is answered through fetchThemeInfo with list type -1, and the
                // method returns false.
                fetchThemeInfo(item.themeId, callback);
            }
        }
        return result;
    }

    public void notifyDownloaded(ThemeSet item, File file) {
        // The stored set is the downloaded one from now on: the list keeps it over the set that
        // message 21 reads from the file (same themeId).
        item.file = file;
        // Progress 8 makes applyLocalTheme apply this file directly instead of searching
        // THEMES_DIR.
        item.progress = 8;
        ThemeDataStore.getInstance().addThemeSet(100, item);
        StatisticsTracker.getInstance().logDownload(item);
        Message msg = Message.obtain();
        msg.what = ThemeManager2.MSG_LOAD_THEME_FILE;
        msg.obj = file;
        ThemeManager2.getInstance().getHandler().sendMessage(msg);
    }

    /**
     * Logs the apply with 0, then hands the set and ApplyCallBack to ThemeManager2 as an
     * ApplyThemeRequest. The apply and its callback happen on that handler, not here.
     */
    public void applyThemeWithCallback(ThemeSet item, BaseThemeUtil.ApplyCallBack callback) {
        StatisticsTracker.getInstance().logApply(item, 0);
        Message msg = Message.obtain();
        msg.what = ThemeManager2.MSG_APPLY_THEME;
        msg.obj = new ThemeManager2.ApplyThemeRequest(item, callback);
        ThemeManager2.getInstance().getHandler().sendMessage(msg);
    }

    public void disableTheme(ThemeSet theme) {
        // Records stat event 25 with "themeId,0" and an analytics event with content type "0",
        // then sends the restore-default message, which has no payload.
        EventTracker.getInstance().track(new StatEvent(25,
                theme.themeId + ",0"));
        Bundle bundle = new Bundle();
        bundle.putString("fb_content_id", theme.themeId);
        bundle.putString("fb_content_type", "0");
        AnalyticsHelper.getInstance().logger.logEvent("DisableResource", bundle);
        Message msg = Message.obtain();
        msg.what = ThemeManager2.MSG_RESTORE_DEFAULT;
        ThemeManager2.getInstance().getHandler().sendMessage(msg);
    }

    /**
     * When the file cannot be deleted (no file, not a regular file, missing, or delete fails),
     * nothing else changes and false is returned. On success it clears the set from the 100, 5100
     * and 6100 stores and the three local tables matched by uid, broadcasts theme_delete,
     * lockscreen_delete and icon_delete with the uid extra, and drops download records.
     */
    public boolean deleteTheme(ThemeSet theme) {
        boolean result = false;
        result = deleteThemeFile(theme);
        if (result) {
            ThemeDataStore.getInstance().removeThemeSet(100, theme);
            ThemeDataStore.getInstance().removeOnlineThemeSet(5100, theme.toOnline());
            ThemeDataStore.getInstance().removeLocalThemeSet(6100, theme.toLocal());
            ContentResolver cr = StoreApplication.getContext().getContentResolver();
            cr.delete(LocalThemeColumns.CONTENT_URI,
                      "uid=?",
                      new String[] {theme.themeId});
            cr.delete(LocalLockscreenColumns.CONTENT_URI,
                      "uid=?",
                      new String[] {theme.themeId});
            cr.delete(LocalIconColumns.CONTENT_URI,
                      "uid=?",
                      new String[] {theme.themeId});
            Intent intent = new Intent("theme_delete");
            intent.putExtra("uid", theme.themeId);
            StoreApplication.getContext().sendBroadcast(intent);
            Intent ksIntent = new Intent("lockscreen_delete");
            ksIntent.putExtra("uid", theme.themeId);
            StoreApplication.getContext().sendBroadcast(ksIntent);
            Intent icIntent = new Intent("icon_delete");
            icIntent.putExtra("uid", theme.themeId);
            StoreApplication.getContext().sendBroadcast(icIntent);
            removeDownloadTask(theme);
        }
        return result;
    }

    private boolean deleteThemeFile(ThemeSet theme) {
        boolean result = false;
        // A null, non-regular or missing file gives false without touching the disk.
        if (null != theme.file
                && theme.file.isFile() && theme.file.exists()) {
            File file = theme.file;
            result = file.delete();
        }
        return result;
    }

    private void removeDownloadTask(ThemeSet theme) {
        // Opens a new DownloadDatabase on "downloads" and closes it in finally. An exception from
        // the delete is printed and ignored, so the in-memory task cleanup below still runs.
        final DownloadDatabase db = new DownloadDatabase(StoreApplication.getContext(),
                "downloads");
        try {
            db.delete("file_id=?",
                       new String[] {theme.themeId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }

        // Removes from the list returned by getAllTasks the first task whose entry remote id
        // equals themeId. The break stops after one removal, so the shift in indexes after remove
        // has no effect.
        ArrayList<DownloadInfo> currents = com.quadetia.themestore.download.DownloadManager.getInstance().getDatabase()
                .getAllTasks();
        if (currents.size() > 0) {
            for (int i = 0; i < currents.size(); i++) {
                if (currents.get(i).getEntry().getRemoteId().equals(theme.themeId)) {
                    currents.remove(i);
                    break;
                }
            }
        }

    }

}
