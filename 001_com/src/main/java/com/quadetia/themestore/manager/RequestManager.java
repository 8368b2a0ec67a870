/*
 * Sends theme-related requests through DownloadManager.post, with StoreApi building the URLs and
 * parsing the responses, and reports each outcome to a listener or callback. Network callbacks are
 * moved onto the main thread through mainHandler before any parsing or listener call, so every
 * listener and callback call runs there. Items are mapped to a numeric type by their exact class
 * before the URL is built. A state report that fails, or returns anything but "true", is wrapped
 * in a PendingRequest and sent to messageHandler with a 60-second delay. That handler reruns
 * reportState, so reportState's attempts repeat a minute apart until the server answers "true".
 */
package com.quadetia.themestore.manager;

import android.app.WallpaperInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quadetia.themestore.model.LocalItem;
import com.quadetia.themestore.model.LocalThemeSet;
import com.quadetia.themestore.model.OnlineThemeSet;
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeSet;
import com.quadetia.themestore.network.StoreApi;
import com.quadetia.themestore.network.response.ResponseCallback;
import com.quadetia.themestore.util.ThemeLog;

public class RequestManager {

    private static volatile RequestManager instance = null;
    /**
     * Bound to the main looper so network results reach listeners on the UI thread; it is
     * protected so subclasses can post the same way.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    // Retries state reports that failed earlier
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is always a PendingRequest here, since only the two report methods below
            // send to this handler; the resend uses the name, type and key stored in it.
            PendingRequest pr = (PendingRequest) msg.obj;
            RequestManager.this.reportState(pr.name, pr.type, pr.key);
            super.handleMessage(msg);
        }
    };

    /**
     * Double-checked locking on the volatile field returns one shared instance;
     * AdManager.getInstance keeps its own instance, so the two are distinct objects.
     */
    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    public void checkItemStatus(final ResourceItem item, final ThemeResultListener listener) {
        // Type codes use exact class equality, so a subclass of a listed class gets -1. The theme
        // set classes give 0, WallpaperInfo gives 1 and LocalItem gives 4.
        int fl = -1;
        if (item.getClass().equals(ThemeSet.class) || item.getClass().equals(OnlineThemeSet.class) || item.getClass()
                .equals(LocalThemeSet.class)) {
            fl = 0;
        } else if (item.getClass().equals(WallpaperInfo.class)) {
            fl = 1;
        } else if (item.getClass().equals(LocalItem.class)) {
            fl = 4;
        }
        // The order query URL combines the type code and themeId; a -1 type is still sent.
        DownloadManager.getInstance().post(
                StoreApi.getInstance().buildOrderQueryUrl(fl, item.themeId),
                new ResponseCallback<String>() {

                    @Override
                    public void onSuccess(String response) {
                        ThemeLog.debug(response);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Parsing runs on the main thread inside the posted task. "true"
                                // means the order is confirmed, and any other string, including
                                // null, is passed to onError as the message.
                                String temp = StoreApi.getInstance().parseChargeResult(response, false);
                                if ("true".equals(temp)) {
                                    listener.onItemDone(item.themeId, false, null);
                                } else {
                                    listener.onError(-1, null, -1, temp);
                                }
                            }
                        });
                        // super.onSuccess runs before the posted task, since post only queues it.
                        super.onSuccess(response);
                    }

                    @Override
                    public void onFailure(final Throwable throwable, final int errorCode, final String strMsg) {
                        ThemeLog.error("onFailure,Throwable:" + throwable + ",errorNo:" + errorCode + ",strMsg:" + strMsg);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A failure passes the throwable, code and message through
                                // unchanged, with the same -1 first argument used for parse
                                // failures.
                                listener.onError(-1, throwable, errorCode,
                                        strMsg);
                            }
                        });
                        super.onFailure(throwable, errorCode, strMsg);
                    }
                });
    }

    /**
     * Uses the same type mapping as checkItemStatus, but asks for an order number. A non-null
     * number from parseOrderNo becomes onItemDone's third argument: an order "A1" for item "t9"
     * gives onItemDone("t9", false, "A1").
     */
    public void fetchItemInfo(final ResourceItem item, final ThemeResultListener listener) {
        int fl = -1;
        if (item.getClass().equals(ThemeSet.class) || item.getClass().equals(OnlineThemeSet.class) || item.getClass()
                .equals(LocalThemeSet.class)) {
            fl = 0;
        } else if (item.getClass().equals(WallpaperInfo.class)) {
            fl = 1;
        } else if (item.getClass().equals(LocalItem.class)) {
            fl = 4;
        }
        DownloadManager.getInstance().post(
                StoreApi.getInstance().buildOrderUrl(fl, item.themeId),
                new ResponseCallback<String>() {

                    @Override
                    public void onSuccess(String response) {
                        ThemeLog.debug(response);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String detailId = StoreApi.getInstance().parseOrderNo(response);
                                if (detailId != null) {
                                    listener.onItemDone(item.themeId, false, detailId);
                                } else {
                                    // A missing order number is reported with no throwable and a
                                    // null message.
                                    listener.onError(-1, null, -1, null);
                                }
                            }
                        });
                        super.onSuccess(response);
                    }

                    @Override
                    public void onFailure(final Throwable throwable, final int errorCode, final String strMsg) {
                        ThemeLog.error("onFailure,Throwable:" + throwable + ",errorNo:" + errorCode + ",strMsg:" + strMsg);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(-1, throwable, errorCode, strMsg);
                            }
                        });
                        super.onFailure(throwable, errorCode, strMsg);
                    }
                });
    }

    /**
     * Same as fetchItemInfo, but the caller supplies the type code and id directly instead of
     * deriving them from an item, and the id is echoed back in onItemDone.
     */
    public void fetchInfoById(final String id, int type, final ThemeResultListener listener) {
        DownloadManager.getInstance().post(
                StoreApi.getInstance().buildOrderUrl(type, id),
                new ResponseCallback<String>() {

                    @Override
                    public void onSuccess(String response) {
                        ThemeLog.debug(response);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String detailId = StoreApi.getInstance().parseOrderNo(response);
                                if (detailId != null) {
                                    listener.onItemDone(id, false, detailId);
                                } else {
                                    listener.onError(-1, null, -1, null);
                                }
                            }
                        });
                        super.onSuccess(response);
                    }

                    @Override
                    public void onFailure(final Throwable throwable, final int errorCode, final String strMsg) {
                        ThemeLog.error("onFailure,Throwable:" + throwable + ",errorNo:" + errorCode + ",strMsg:" + strMsg);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(-1, throwable, errorCode, strMsg);
                            }
                        });
                        super.onFailure(throwable, errorCode, strMsg);
                    }
                });
    }

    /**
     * Reports the item's state under the given key, using the same class-to-type mapping. Nothing
     * is returned to the caller, and an unconfirmed report is queued for a later retry.
     */
    public void reportItemState(final ResourceItem item, final String key) {
        int type = -1;
        if (item.getClass().equals(ThemeSet.class) || item.getClass().equals(OnlineThemeSet.class) || item.getClass()
                .equals(LocalThemeSet.class)) {
            type = 0;
        } else if (item.getClass().equals(WallpaperInfo.class)) {
            type = 1;
        } else if (item.getClass().equals(LocalItem.class)) {
            type = 4;
        }
        // buildChargeUrl takes the type, themeId and key in that order; reportState passes its
        // name where this passes themeId.
        DownloadManager.getInstance().post(
                StoreApi.getInstance().buildChargeUrl(type, item.themeId, key),
                new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        ThemeLog.debug(response);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String temp = StoreApi.getInstance().parseResult(response);
                                // Any result other than "true", including null, schedules a retry
                                // 60 s later rather than reporting an error.
                                if (!"true".equals(temp)) {
                                    Message message = Message.obtain();
                                    message.obj = new PendingRequest(item, key);
                                    messageHandler.sendMessageDelayed(message, 60000);
                                }
                            }
                        });
                        super.onSuccess(response);
                    }

                    @Override
                    public void onFailure(Throwable throwable, final int errorCode, final String strMsg) {
                        ThemeLog.error("onFailure,Throwable:" + throwable + ",errorNo:" + errorCode + ",strMsg:" + strMsg);
                        // Network failures are retried on the same 60-second delay as rejected
                        // reports.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Message message = Message.obtain();
                                message.obj = new PendingRequest(item, key);
                                messageHandler.sendMessageDelayed(message, 60000 /*60s*/);
                            }
                        });
                        super.onFailure(throwable, errorCode, strMsg);
                    }
                });
    }

    /**
     * Unlike reportItemState, this takes the name and type code directly, so a PendingRequest
     * built from these values reproduces the same call when messageHandler resends it.
     */
    public void reportState(String name, int fl, String key) {
        DownloadManager.getInstance().post(
                StoreApi.getInstance().buildChargeUrl(fl, name, key),
                new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        ThemeLog.debug(response);
                        // As in reportItemState, parsing and retry scheduling happen on the main
                        // thread, so messageHandler is only fed from there.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String temp = StoreApi.getInstance().parseResult(response);
                                if (!"true".equals(temp)) {
                                    Message message = Message.obtain();
                                    // Each attempt that fails again queues exactly one more
                                    // message, so a report chain has at most one pending retry at
                                    // a time, spaced 60000 ms apart.
                                    message.obj = new PendingRequest(name, fl, key);
                                    messageHandler.sendMessageDelayed(message, 60000);
                                }
                            }
                        });
                        super.onSuccess(response);
                    }

                    @Override
                    public void onFailure(Throwable throwable, final int errorCode, final String strMsg) {
                        ThemeLog.error("onFailure,Throwable:" + throwable + ",errorNo:" + errorCode + ",strMsg:" + strMsg);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Message message = Message.obtain();
                                message.obj = new PendingRequest(name, fl, key);
                                messageHandler.sendMessageDelayed(message, 60000 /*60s*/);
                            }
                        });
                        super.onFailure(throwable, errorCode, strMsg);
                    }
                });
    }

    /**
     * Only the three theme set classes map to type 0; every other item is sent with -1.
     */
    public void sendItemFlag(final ResourceItem item, final boolean used) {
        int type = -1;
        if (item.getClass().equals(ThemeSet.class) || item.getClass().equals(OnlineThemeSet.class) || item.getClass()
                .equals(LocalThemeSet.class)) {
            type = 0;
        }
        DownloadManager.getInstance().post(
                StoreApi.getInstance().buildLoveUrl(item.themeId, type, used),
                new ResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        super.onSuccess(response);
                    }

                    @Override
                    public void onFailure(Throwable throwable, final int errorCode, final String strMsg) {
                        super.onFailure(throwable, errorCode, strMsg);
                    }
                });
    }

    /**
     * Both outcomes carry 40 as the first argument. "true" from parseBlocks gives onListResult(40,
     * 0, 0, true), and any other string becomes the message of onListError.
     */
    public void queryUserState(final ThemeListCallback callback) {
        DownloadManager.getInstance().post(
                StoreApi.getInstance().buildOpenBlockUrl(),
                new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        ThemeLog.debug(response);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // parseBlocks returns a string, not a boolean; only the exact text
                                // "true" counts as success.
                                String temp = StoreApi.getInstance().parseBlocks(response);
                                if ("true".equals(temp)) {
                                    // callback may be null, and every use is guarded, so a caller
                                    // can fire the query without listening.
                                    if (callback != null) {
                                        callback.onListResult(40, 0, 0, true);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onListError(40, null, -1, temp);
                                    }
                                }
                            }
                        });
                        super.onSuccess(response);
                    }

                    @Override
                    public void onFailure(final Throwable throwable, final int errorCode, final String strMsg) {
                        ThemeLog.error("onFailure,Throwable:" + throwable + ",errorNo:" + errorCode + ",strMsg:" + strMsg);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onListError(40, throwable, errorCode, strMsg);
                                }
                            }
                        });
                        super.onFailure(throwable, errorCode, strMsg);
                    }
                });
    }

    /**
     * Mirrors queryUserState, with parseModal and the code 50 in place of parseBlocks and 40.
     */
    public void queryUserData(final ThemeListCallback callback) {
        DownloadManager.getInstance().post(
                StoreApi.getInstance().buildOpenModalUrl(),
                new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        ThemeLog.debug(response);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String temp = StoreApi.getInstance().parseModal(response);
                                if ("true".equals(temp)) {
                                    if (callback != null) {
                                        callback.onListResult(50, 0, 0, true);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onListError(50, null, -1, temp);
                                    }
                                }
                            }
                        });
                        super.onSuccess(response);
                    }

                    @Override
                    public void onFailure(final Throwable throwable, final int errorCode, final String strMsg) {
                        ThemeLog.error("onFailure,Throwable:" + throwable + ",errorNo:" + errorCode + ",strMsg:" + strMsg);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onListError(50, throwable, errorCode, strMsg);
                                }
                            }
                        });
                        super.onFailure(throwable, errorCode, strMsg);
                    }
                });
    }

    /**
     * Holds one queued retry. The first constructor fills item and key, and the second fills name,
     * type and key; unset fields keep their defaults of null and 0.
     */
    private class PendingRequest {
        public ResourceItem item;
        public String name;
        public int type;
        public String key;

        public PendingRequest(ResourceItem item, String key) {
            this.item = item;
            this.key = key;
        }

        public PendingRequest(String name, int type, String key) {
            this.name = name;
            this.type = type;
            this.key = key;
        }
    }
}
