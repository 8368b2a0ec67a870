/*
 * Fetches paged theme lists, theme labels, category lists and theme details, and starts applying
 * or disabling lockscreen themes. Each loader builds a URL with StoreApi and posts it through
 * DownloadManager. In the response callback it posts a Runnable to mainHandler that parses the
 * text with StoreApi and reports to the ThemeListCallback, and failures are reported the same way.
 * Paging position lives in ThemeDataStore, under an int key per list type or a value keyed by user
 * id, and advances only after a successful parse. Applying a theme sends a message to
 * ThemeManager2's handler when a local file is found; otherwise it falls back to a detail request.
 */
package com.quadetia.themestore.manager;

import android.os.Bundle;
import android.os.Message;

import com.quadetia.themestore.channel.base.BaseThemeUtil;
import com.quadetia.themestore.model.OnlineThemeSet;
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeRecord;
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

/**
 * Web上的theme列表管理器
 *
 */
public class ThemeListManager extends RequestManager {

    /**
     * Single shared instance; volatile so the double-checked lookup in getInstance sees it fully
     * built.
     */
    private static volatile ThemeListManager instance = null;

    /**
     * Counts timeout-type failures across all loadThemeList calls; success does not reset it, only
     * a host switch does.
     */
    private int retryCount = 0;

    public static ThemeListManager getInstance() {
        if (instance == null) {
            synchronized (ThemeListManager.class) {
                if (instance == null) {
                    instance = new ThemeListManager();
                }
            }
        }

        return instance;
    }

    /**
     * 请求服务器分页主题列表
     *
     * @param theme [in]指定的主题
     * @param orderBy [in]排序
     * @param tag [in]主题标签
     * @param page [in]页号
     * @param packname [in]包名
     * @param callback [in、out]用于返回分页列表信息
     */
    public void loadThemeList(final String theme, final String orderBy,
                              final String tag, final int page, final String packname,
                              final ThemeListCallback callback) {
        // The list type serves both as the ThemeDataStore key for the page counter and as the
        // typeId reported to the callback.
        final int type;
        if (theme != null && !"".equals(theme)) {
            // A named theme is looked up among records under 2300, and its likes value offsets the
            // type: a record with likes 3 gives 5603, and an unknown theme gives 5600.
            ThemeRecord detail = ThemeDataStore.getInstance()
                    .findRecord(2300, theme);
            if (detail == null) {
                type = 5600;
            } else {
                type = detail.likes + 5600;
            }
        } else {
            if ("new".equals(orderBy)) {
                type = 5300;
            } else if ("hot".equals(orderBy)) {
                type = 5400;
            } else {
                // Without a theme or a known order, only the first page uses 5200; later pages use
                // 5999, so they keep a separate counter.
                if(page == 1) {
                    type = 5200;
                } else {
                    type = 5999;
                }
            }
        }

        // Stored page counter for this type; it is sent to the server along with the caller's page
        // and is reported back to the callback as the page, in place of the page argument.
        final int next = ThemeDataStore.getInstance().getIntValue(type);

        DownloadManager.getInstance().post(StoreApi.getInstance()
                .buildListUrl(2, theme,
                        orderBy, tag, page, next, packname),
                new ResponseCallback<String>() {

                    @Override
                    public void onSuccess(final String content) {
                        ThemeLog.debug(content);
                        // Only the parse and callback are queued on mainHandler; super.onSuccess
                        // below is called without waiting for them.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<ResourceItem> list = new ArrayList<ResourceItem>();
                                String ack = StoreApi.getInstance().parseItems(content,
                                        2, type, list);
                                if ("true".equals(ack)) {
                                    // Fewer than 18 items marks the list as finished; 18 or more
                                    // means more pages may follow.
                                    if (list.size() < 18) {
                                        if (callback != null) {
                                            callback.onListResult(type, next, list.size(), true);
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onListResult(type, next, list.size(), false);
                                        }
                                    }
                                    // The counter advances after any successful parse, including a
                                    // short final page, so a later call asks for the next page; a
                                    // parse error leaves it unchanged.
                                    ThemeDataStore.getInstance().setIntValue(type, next + 1);
                                } else {
                                    if (callback != null) {
                                        callback.onListError(type, null, -1, ack);
                                    }
                                }
                            }
                        });
                        super.onSuccess(content);
                    }

                    @Override
                    public void onFailure(final Throwable e, final int errorNo, final String strMsg) {
                        ThemeLog.error("onFailure,Throwable:" + e + ",errorNo:" + errorNo + ",strMsg:"
                                + strMsg);

                        // Only these three exact classes count toward a host switch, because
                        // getClass().equals does not match subclasses; other errors are reported
                        // without counting.
                        if(e.getClass().equals(ConnectTimeoutException.class) || e.getClass().equals(HttpResponseException.class) || e.getClass().equals(ConnectionPoolTimeoutException.class))

                        {
                            retryCount ++;
                            // The fourth counted failure (count 4 > 3) switches the host and
                            // starts counting again from 0.
                            if(retryCount > 3)
                            {
                                StoreApi.getInstance().switchHost();
                                retryCount = 0;
                            }
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onListError(type, e, errorNo, strMsg);
                                }
                            }
                        });
                        super.onFailure(e, errorNo, strMsg);
                    }
                });
    }

    /**
     * 请求服务器所有主题标签列表
     *
     * @param callback [in、out]用于返回分页列表信息
     */
    public void loadAllThemes(final ThemeListCallback callback) {
        // Records under 2300 are removed before the request, so if it fails the store holds none
        // until a later call succeeds.
        ThemeDataStore.getInstance().clearRecords(2300);

        DownloadManager.getInstance().post(StoreApi.getInstance().buildLabelListUrl(0),
                new ResponseCallback<String>() {

                    @Override
                    public void onSuccess(final String content) {
                        ThemeLog.debug(content);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<ThemeRecord> list = new ArrayList<ThemeRecord>();
                                String ack = StoreApi.getInstance().parseBaseList(content,
                                        0, list);
                                if ("true".equals(ack)) {
                                    if (callback != null) {
                                        // Labels arrive in one response, so page is 0 and the list
                                        // is always reported finished.
                                        callback.onListResult(2300, 0, list.size(), true);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onListError(2300, null, -1, ack);
                                    }
                                }
                            }
                        });
                        super.onSuccess(content);
                    }

                    @Override
                    public void onFailure(final Throwable e, final int errorNo, final String strMsg) {
                        ThemeLog.error("onFailure,Throwable:" + e + ",errorNo:" + errorNo + ",strMsg:"
                                + strMsg);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onListError(2300, e, errorNo, strMsg);
                                }
                            }
                        });
                        super.onFailure(e, errorNo, strMsg);
                    }
                });
    }

    /**
     * 请求指定标签的主题列表
     *
     * @param label [in]标签
     * @param callback [in]回调接口
     */
    public void loadThemesByCategory(final String label, final ThemeListCallback callback) {
        // Fixed type shared with loadThemePage; both parse into and report under 5700.
        final int type = 5700;

        // Cleared before requesting, so a failed request leaves no sets under 5700.
        ThemeDataStore.getInstance().clearOnlineThemeSets(type);

        // A page of -1 is passed to buildLikeUrl, and the whole category is reported as one
        // finished result.
        DownloadManager.getInstance().post(
                StoreApi.getInstance().buildLikeUrl(2, label, -1),
                new ResponseCallback<String>() {

                    @Override
                    public void onSuccess(final String content) {
                        ThemeLog.debug(content);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<ResourceItem> list = new ArrayList<ResourceItem>();
                                String ack = StoreApi.getInstance().parseAndCacheItems(content,
                                        2, type, list);
                                if ("true".equals(ack)) {
                                    if (callback != null) {
                                        callback.onListResult(type, 0, list.size(), true);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onListError(type, null, -1, ack);
                                    }
                                }
                            }
                        });
                        super.onSuccess(content);
                    }

                    @Override
                    public void onFailure(final Throwable e, final int errorNo, final String strMsg) {
                        ThemeLog.error("onFailure,Throwable:" + e + ",errorNo:" + errorNo + ",strMsg:"
                                + strMsg);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    // Failures, success and parse errors all report 5700.
                                    callback.onListError(type, e, errorNo, strMsg);
                                }
                            }
                        });
                        super.onFailure(e, errorNo, strMsg);
                    }
                });
    }

    /**
     * 查询指定页的分页列表
     *
     * @param userid [in]列表的键
     * @param random [in]是否从第一页重新开始
     * @param callback [in、out]用于返回请求结果
     */
    public void loadThemePage(final String userid, boolean random, final ThemeListCallback callback) {
        // random restarts paging from 0 by resetting the counter kept under the user id.
        if (random) {
            ThemeDataStore.getInstance().setStringValue(userid, 0);
        }
        // Current page for this user id, captured before the request so the reply is reported
        // against the page that was asked for.
        final int page = ThemeDataStore.getInstance().getStringValue(userid);

        DownloadManager.getInstance().post(
                StoreApi.getInstance().buildLikesUrl(2, userid, -1,
                        page),
                new ResponseCallback<String>() {

                    @Override
                    public void onSuccess(final String content) {
                        ThemeLog.debug(content);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<ResourceItem> list = new ArrayList<ResourceItem>();
                                // Uses type 5700 like loadThemesByCategory, so both lists parse
                                // into the same store key.
                                String ack = StoreApi.getInstance().parseAndCacheItems(content,
                                        2, 5700, list);
                                if ("true".equals(ack)) {
                                    // A page with fewer than 9 items ends the list and leaves the
                                    // counter unchanged; with 9 or more the counter moves on, so
                                    // page 2 with 9 items stores 3.
                                    if (list.size() < 9) {
                                        if (callback != null) {
                                            callback.onListResult(5700, page, list.size(), true);
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onListResult(5700, page, list.size(), false);
                                        }
                                        ThemeDataStore.getInstance().setStringValue(userid, page + 1);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onListError(5700, null, -1, ack);
                                    }
                                }
                            }
                        });
                        super.onSuccess(content);
                    }

                    @Override
                    public void onFailure(final Throwable e, final int errorNo, final String strMsg) {
                        ThemeLog.error("onFailure,Throwable:" + e + ",errorNo:" + errorNo + ",strMsg:"
                                + strMsg);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onListError(5700, e, errorNo,
                                            strMsg);
                                }
                            }
                        });
                        super.onFailure(e, errorNo, strMsg);
                    }
                });
    }

    /**
     * Fetches one theme's detail and reports with typeId -1, page 0 and size 0; it applies
     * nothing, so the caller learns only whether parsing succeeded.
     */
    private void requestThemeAction(final String uId, final ThemeListCallback callback) {
        DownloadManager.getInstance().post(
                StoreApi.getInstance().buildDetailUrl(2, uId),
                new ResponseCallback<String>() {

                    @Override
                    public void onSuccess(final String content) {
                        ThemeLog.debug(content);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String ack = StoreApi.getInstance().parseKeyguardDetail(content);
                                if ("true".equals(ack)) {
                                    if (callback != null) {
                                        callback.onListResult(-1, 0, 0, true);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onListError(-1, null, -1, ack);
                                    }
                                }
                            }
                        });
                        super.onSuccess(content);
                    }

                    @Override
                    public void onFailure(final Throwable e, final int errorNo, final String strMsg) {
                        ThemeLog.error("onFailure,Throwable:" + e + ",errorNo:" + errorNo + ",strMsg:"
                                + strMsg);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onListError(-1, e, errorNo, strMsg);
                                }
                            }
                        });
                        super.onFailure(e, errorNo, strMsg);
                    }

                });

    }

    /**
     * Wraps the path and callback in a PendingCallback and hands it to ThemeManager2's handler;
     * the work happens there later, not in this call.
     */
    private synchronized void sendApplyMessage(String fileName, ThemeListCallback callback) {
        Message msg = Message.obtain();
        msg.what = ThemeManager2.MSG_MOVE_LOCKSCREEN_PRIORITY;
        msg.obj = new PendingCallback(fileName, callback);
        ThemeManager2.getInstance().getHandler().sendMessage(msg);
    }

    /**
     * 应用主题
     */
    public synchronized boolean applyTheme(OnlineThemeSet item, ThemeListCallback callback) {
        // A null item returns false and sends no request.
        if (item != null) {
            // Progress 8 or 16 with a known file uses that file directly, before any directory
            // scan.
            if (8 == item.progress
                    || 16 == item.progress) {
                if (item.file != null) {
                    sendApplyMessage(item.file.getAbsolutePath(), callback);
                    return true;
                }
            }
            // find
            File dir = new File(ThemeConstants.THEMES_DIR);
            // Otherwise searches ThemeConstants.THEMES_DIR; listFiles can return null on an I/O
            // error, hence the null check.
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        // This is an exact match: id "12" matches only "12.theme".
                        if (f.getName().equals(item.themeId + ".theme")) {
                            sendApplyMessage(f.getAbsolutePath(), callback);
                            return true;
                        }
                    }
                }
            }
            // With no local file, only the detail request is sent and false is returned, so the
            // callback may still be called later with type -1.
            requestThemeAction(item.themeId, callback);
        }
        return false;
    }

    /**
     * Delegates to ThemeManager3, synchronized on this instance like applyTheme.
     */
    public synchronized void scheduleSync(ThemeListCallback callback) {
        ThemeManager3.getInstance().scheduleSync(callback);
    }

    /**
     * Logs the apply first, then queues an apply request holding the item and callback on
     * ThemeManager2's handler; unlike applyTheme, it does no file lookup here.
     */
    public void applyThemeAsync(final OnlineThemeSet item, final BaseThemeUtil.ApplyCallBack callback) {
        StatisticsTracker.getInstance().logApply(item, 0);

        Message msg = Message.obtain();
        msg.what = ThemeManager2.MSG_APPLY_LOCKSCREEN;
        msg.obj = new ThemeManager2.ApplyLockscreenRequest(item, callback);
        ThemeManager2.getInstance().getHandler().sendMessage(msg);
    }

    /**
     * 停用主题
     */
    public void disableTheme(OnlineThemeSet item) {
        // Records event 25 with "<themeId>,2", for example "12,2", plus the DisableResource
        // analytics event; the item is used only for these, since the restore message carries no
        // payload.
        EventTracker.getInstance().track(new StatEvent(25, item.themeId + ",2"));

        Bundle params = new Bundle();
        params.putString("fb_content_id", item.themeId);
        params.putString("fb_content_type", "2");
        AnalyticsHelper.getInstance().logger.logEvent("DisableResource", params);

        Message msg = Message.obtain();
        msg.what = ThemeManager2.MSG_RESTORE_DEFAULT_ALT;
        ThemeManager2.getInstance().getHandler().sendMessage(msg);
    }

    /**
     * Payload of the message from sendApplyMessage; as a non-static inner class, each instance
     * also keeps a reference to the ThemeListManager.
     */
    public class PendingCallback {
        String path;
        ThemeListCallback callback;

        public PendingCallback(String path, ThemeListCallback callback) {
            this.path = path;
            this.callback = callback;
        }
    }
}
