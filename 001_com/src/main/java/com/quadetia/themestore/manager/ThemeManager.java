/*
 * Fetches theme lists, section labels and theme details from the store server, and queues theme
 * work for ThemeManager2's handler. Requests go through DownloadManager.post, and each callback
 * passes the body to mainHandler, so parsing, ThemeDataStore updates and ThemeListCallback calls
 * run on the main thread. loadOnlineThemes keeps a page counter per list key and shares failCount
 * for host switching. It looks up sections in list 2400, the list loadSections clears. The request
 * callbacks use callback without a null check, so callers must pass one.
 */
package com.quadetia.themestore.manager;

import android.os.Message;

import com.quadetia.themestore.channel.base.BaseThemeUtil;
import com.quadetia.themestore.model.LocalThemeSet;
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeRecord;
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

public class ThemeManager extends RequestManager {

	private static volatile ThemeManager instance = null;
	// connection failures counted across requests; the host is switched after more than 3
	private int failCount = 0;

	public static ThemeManager getInstance() {
		if (instance == null) {
			synchronized (ThemeManager.class) {
				if (instance == null) {
					instance = new ThemeManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Key choice follows the font lists with another base. A section id gives 6600 plus the
	 * section record's likes, so likes 2 gives 6602. "new" gives 6300, "hot" gives 6400, offset 1
	 * gives 6200 and anything else gives 6999.
	 */
	public void loadOnlineThemes(String sectionId, String orderBy,
			String sortType, int offset, String userId,
			ThemeListCallback callback) {
		int key = -1;
		if (sectionId != null && !"".equals(sectionId)) {
			key = ThemeDataStore.getInstance().findRecord(2400, sectionId).likes + 6600;
		} else {
			if ("new".equals(orderBy)) {
				key = 6300;
			} else if ("hot".equals(orderBy)) {
				key = 6400;
			} else {
				if (offset == 1) {
					key = 6200;
				} else {
					key = 6999;
				}
			}
		}

		final int finalKey = key;
		// The page stored for the key goes into the request. It is advanced only after a
		// successful parse, so a failure repeats the same page and the next successful call asks
		// for the following one.
		final int page = ThemeDataStore.getInstance().getIntValue(finalKey);
		DownloadManager.getInstance().post(
				StoreApi.getInstance().buildListUrl(3, sectionId, orderBy,
						sortType, offset, page, userId),
				new ResponseCallback<String>() {

					@Override
					public void onSuccess(final String content) {
						ThemeLog.debug(content);
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								ArrayList<ResourceItem> items = new ArrayList<ResourceItem>();
								String result = StoreApi.getInstance()
										.parseItems(content, 3, finalKey, items);
								if ("true".equals(result)) {
									// Fewer than 18 items marks the last page. With 5 items the
									// call is onListResult(key, page, 5, true), while 18 items
									// pass false.
									if (items.size() < 18) {
										callback.onListResult(finalKey, page,
												items.size(), true);
									} else {
										callback.onListResult(finalKey, page,
												items.size(), false);
									}
									ThemeDataStore.getInstance().setIntValue(
											finalKey, page + 1);
								} else {
									callback.onListError(finalKey, null, -1,
											result);
								}
							}

						});
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, int errorNo,
							final String strMsg) {
						ThemeLog.error("onFailure,Throwable:" + error
								+ ",errorNo:" + errorNo + ",strMsg:" + strMsg);
						// Only exact class matches are counted. The fourth counted failure brings
						// failCount to 4, switches the host and resets the count to 0.
						if (error.getClass().equals(
								ConnectTimeoutException.class)
								|| error.getClass().equals(
										HttpResponseException.class)
								|| error.getClass().equals(
										ConnectionPoolTimeoutException.class)) {
							failCount++;
							if (failCount > 3) {
								StoreApi.getInstance().switchHost();
								failCount = 0;
							}
						}
						final Throwable throwable = error;
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								callback.onListError(finalKey, throwable,
										errorNo, strMsg);
							}

						});
						super.onFailure(error, errorNo, strMsg);
					}

				});
	}

	/**
	 * Clears list 2400 before requesting labels of type 0. A successful parse is reported under
	 * 2400 as page 0 with last set to true.
	 */
	public void loadSections(final ThemeListCallback callback) {
		int key = 2400;
		ThemeDataStore.getInstance().clearRecords(key);
		DownloadManager.getInstance().post(
				StoreApi.getInstance().buildLabelListUrl(0),
				new ResponseCallback<String>() {

					@Override
					public void onSuccess(final String content) {
						ThemeLog.debug(content);
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								ArrayList<ThemeRecord> items = new ArrayList<ThemeRecord>();
								String result = StoreApi.getInstance()
										.parseBaseList(content, 0, items);
								if ("true".equals(result)) {
									callback.onListResult(2400, 0,
											items.size(), true);
								} else {
									callback.onListError(2400, null, -1,
											result);
								}
							}

						});
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, int errorNo,
							final String strMsg) {
						ThemeLog.error("onFailure,Throwable:" + error
								+ ",errorNo:" + errorNo + ",strMsg:" + strMsg);
						final Throwable throwable = error;
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								callback.onListError(2400, throwable,
										errorNo, strMsg);
							}

						});
						super.onFailure(error, errorNo, strMsg);
					}

				});
	}

	/**
	 * Clears the theme sets under 6700, then parses the label's items with parseAndCacheItems.
	 * Failures report key -1 rather than 6700.
	 */
	public void loadThemesByCategory(String labelId, ThemeListCallback callback) {
		int key = 6700;
		ThemeDataStore.getInstance().clearLocalThemeSets(key);

		final int finalKey = key;
		DownloadManager.getInstance().post(
				StoreApi.getInstance().buildLikeUrl(3, labelId, -1),
				new ResponseCallback<String>() {

					@Override
					public void onSuccess(final String content) {
						ThemeLog.debug(content);
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								ArrayList<ResourceItem> items = new ArrayList<ResourceItem>();
								String result = StoreApi.getInstance()
										.parseAndCacheItems(content, 3,
												finalKey, items);
								if ("true".equals(result)) {
									callback.onListResult(finalKey, 0,
											items.size(), true);
								} else {
									callback.onListError(finalKey, null, -1,
											result);
								}
							}

						});
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, int errorNo,
							final String strMsg) {
						ThemeLog.error("onFailure,Throwable:" + error
								+ ",errorNo:" + errorNo + ",strMsg:" + strMsg);
						final Throwable throwable = error;
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								callback.onListError(-1, throwable, errorNo,
										strMsg);
							}

						});
						super.onFailure(error, errorNo, strMsg);
					}

				});
	}

	/**
	 * Used by loadThemeFile when no local file matches. The body goes to parseIconDetail, and the
	 * outcome reaches the callback under key -1.
	 */
	private void loadThemeById(String id, ThemeListCallback callback) {

		DownloadManager.getInstance().post(
				StoreApi.getInstance().buildDetailUrl(3, id),
				new ResponseCallback<String>() {

					@Override
					public void onSuccess(final String content) {
						ThemeLog.debug(content);
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								String result = StoreApi.getInstance()
										.parseIconDetail(content);
								if ("true".equals(result)) {
									callback.onListResult(-1, 0, 0, true);
								} else {
									callback.onListError(-1, null, -1, result);
								}
							}

						});
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, int errorNo,
							final String strMsg) {
						ThemeLog.error("onFailure,Throwable:" + error
								+ ",errorNo:" + errorNo + ",strMsg:" + strMsg);
						final Throwable throwable = error;
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								callback.onListError(-1, throwable, errorNo,
										strMsg);
							}

						});
						super.onFailure(error, errorNo, strMsg);
					}

				});
	}

	/**
	 * Pairs a theme file path with its callback, for ThemeManager2's handler under
	 * MSG_MOVE_ICON_PRIORITY.
	 */
	public class ThemePathMessage {
		String path;
		ThemeListCallback callback;

		public ThemePathMessage(String path, ThemeListCallback callback) {
			this.path = path;
			this.callback = callback;
		}
	}

	/**
	 * sendMessage only queues the message, so the handler processes the path on its own thread
	 * after this returns.
	 */
	private synchronized void sendThemeApplyMessage(String path,
			ThemeListCallback callback) {
		Message msg = Message.obtain();
		msg.what = ThemeManager2.MSG_MOVE_ICON_PRIORITY;
		msg.obj = new ThemePathMessage(path, callback);
		ThemeManager2.getInstance().getHandler().sendMessage(msg);
	}

	/**
	 * Returns true when an apply message was queued. Returns false when item is null or when a
	 * detail fetch was started. The file themeId + ".theme" in THEMES_DIR is used when the
	 * item lacks state 8 or 16 or a file.
	 */
	public synchronized boolean loadThemeFile(LocalThemeSet item,
			ThemeListCallback callback) {
		if (item != null) {
			if (!(item.progress == 8 || item.progress == 16) || item.file == null) {
				File dir = new File(ThemeConstants.THEMES_DIR);
				if (dir.exists() && dir.isDirectory()) {
					File[] files = dir.listFiles();
					if (files != null) {
						for (File f : files) {
							// Only an exact name match counts. Unlike the font search, a name with
							// a prefix before the id is not accepted.
							if (f.getName().equals(item.themeId + ".theme")) {
								sendThemeApplyMessage(f.getAbsolutePath(),
										callback);
								return true;
							}
						}
					}
				}

				// No local file was found, so a detail fetch starts and its result reaches the
				// callback.
				loadThemeById(item.themeId, callback);
				return false;
			} else {
				sendThemeApplyMessage(item.file.getAbsolutePath(), callback);
				return true;
			}
		}
		return false;
	}

	public synchronized void cancelPendingLoads(ThemeListCallback callback) {
	}

	/**
	 * Unlike applyFont, this calls handleMessage directly. ThemeManager2 therefore handles the
	 * apply synchronously on the calling thread instead of queuing it.
	 */
	public void applyTheme(LocalThemeSet item, BaseThemeUtil.ApplyCallBack callback) {
		StatisticsTracker.getInstance().logApply(item, 0);

		Message msg = Message.obtain();
		msg.what = ThemeManager2.MSG_APPLY_ICON;
		msg.obj = new ThemeManager2.ApplyIconRequest(item, callback);
		ThemeManager2.getInstance().getHandler().handleMessage(msg);
	}

}
