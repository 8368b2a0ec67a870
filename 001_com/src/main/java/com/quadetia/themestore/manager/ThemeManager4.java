/*
 * Fetches theme lists, label lists and details from the store server and drives wallpaper scan,
 * load, apply and delete work. Each fetch posts a URL through DownloadManager, then parses the
 * response on mainHandler and reports to a ThemeListCallback tagged with an integer list key
 * (1700, 2200, -1 or a computed value) that callers match against their own key. Parsed data goes
 * into the shared ThemeDataStore singleton; paging offsets live there too, keyed by the same list
 * key. Scan, load and apply work is not done here: it is queued as Messages on ThemeManager2's
 * handler.
 */
package com.quadetia.themestore.manager;

import android.content.Intent;
import android.os.Message;

import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.channel.base.BaseThemeUtil;
import com.quadetia.themestore.database.ThemeDatabase;
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeRecord;
import com.quadetia.themestore.model.ThemeStatus;
import com.quadetia.themestore.network.StoreApi;
import com.quadetia.themestore.network.response.ResponseCallback;
import com.quadetia.themestore.analytics.StatisticsTracker;
import com.quadetia.themestore.util.ThemeLog;

import java.io.File;
import java.util.ArrayList;

public class ThemeManager4 extends RequestManager {

	/**
	 * Lazily created singleton; volatile plus the second null check inside the lock keeps two
	 * threads from each building an instance.
	 */
	private static volatile ThemeManager4 instance = null;

	public static ThemeManager4 getInstance() {
		if (instance == null) {
			synchronized (ThemeManager4.class) {
				if (instance == null) {
					instance = new ThemeManager4();
				}
			}
		}

		return instance;
	}

	/**
	 * Picks a list key from the arguments, requests the page stored for that key, and advances the
	 * stored page only after a successful parse.
	 */
	public void loadThemes(String labelId, String listType, String order,
			int sort, String searchType, final ThemeListCallback callback) {
		int type;
		// A label wins over listType and sort; e.g. a label whose 2200 record has likes 3 gives
		// key 1603, while no label with listType "hot" gives 1400 whatever sort is.
		if(labelId != null && !"".equals(labelId)) {
			type = ThemeDataStore.getInstance().findRecord(2200, labelId).likes + 1600;
		} else if("new".equals(listType)) {
			type = 1300;
		} else if("hot".equals(listType)){
			type = 1400;
		} else if(sort == 1) {
			type = 1200;
		} else {
			type = 1999;
		}
		
		// The offset is a per-key page counter; it is captured before the request so the callback
		// reports and increments the page that was asked for.
		final int offset = ThemeDataStore.getInstance().getIntValue(type);
		final int finalType = type;
		String url = StoreApi.getInstance().buildListUrl(1, labelId, listType, order, sort, offset, searchType);

		DownloadManager.getInstance().post(url, new ResponseCallback<String>() {

			@Override
			public void onSuccess(final String response) {
				ThemeLog.debug(response);

				// Parsing is queued on mainHandler, so super.onSuccess below runs before the parse
				// and the callback.
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						ArrayList<ResourceItem> record = new ArrayList<ResourceItem>();
						String result = StoreApi.getInstance().parseItems(response, 1, finalType, record);
						if ("true".equals(result)) {
							// A page with fewer than 18 items is reported with the last flag true;
							// e.g. 12 items gives onListResult(key, offset, 12, true).
							if(record.size() < 18) {
								if (callback != null)
									callback.onListResult(finalType, offset, record.size(), true);
							} else {
								if (callback != null)
									callback.onListResult(finalType, offset, record.size(), false);
							}
							// Failed parses leave the counter unchanged, so a retry asks for the
							// same page again.
							ThemeDataStore.getInstance().setIntValue(finalType, offset + 1);
						} else {
							// parseItems returns "true" on success; any other string is passed on
							// as the error message with code -1 and no Throwable.
							if (callback != null) 
								callback.onListError(finalType, null, -1, result);
						}
					}
				});

				super.onSuccess(response);
			}

			@Override
			public void onFailure(final Throwable error, final int errorNo, final String strMsg) {
				ThemeLog.error("onFailure,Throwable:" + error + ",errorNo:" + errorNo + ",strMsg:" + strMsg);

				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (callback != null) {
							callback.onListError(finalType, error, errorNo, strMsg);
						}
					}
				});

				super.onFailure(error, errorNo, strMsg);
			}
		});
	}

	/**
	 * Fetches a detail by its type string and reports under key -1 with no size; success only
	 * means parseWallpaperDetail returned "true".
	 */
	public void searchThemes(String type, final ThemeListCallback callback) {
		String url = StoreApi.getInstance().buildDetailUrl(1, type);

		DownloadManager.getInstance().post(url, new ResponseCallback<String>() {

			@Override
			public void onSuccess(final String response) {
				ThemeLog.debug(response);

				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						String result = StoreApi.getInstance().parseWallpaperDetail(response);
						if ("true".equals(result)) {
							if (callback != null)
								callback.onListResult(-1, 0, 0, true);
						} else {
							if (callback != null) 
								callback.onListError(-1, null, -1, result);
						}
					}
				});

				super.onSuccess(response);
			}

			@Override
			public void onFailure(final Throwable error, final int errorNo, final String strMsg) {
				ThemeLog.error("onFailure,Throwable:" + error + ",errorNo:" + errorNo + ",strMsg:" + strMsg);

				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (callback != null) {
							callback.onListError(-1, error, errorNo, strMsg);
						}
					}
				});

				super.onFailure(error, errorNo, strMsg);
			}
		});
	}

	public void loadTopThemes(String listType, final ThemeListCallback callback) {
		// The 1700 statuses are cleared before the request, so they stay empty if the request or
		// the parse fails.
		ThemeDataStore.getInstance().clearThemeStatuses(1700);
		
		String url = StoreApi.getInstance().buildLikeUrl(1, listType, -1);

		DownloadManager.getInstance().post(url, new ResponseCallback<String>() {

			@Override
			public void onSuccess(final String response) {
				ThemeLog.debug(response);

				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						ArrayList<ResourceItem> record = new ArrayList<ResourceItem>();
						String result = StoreApi.getInstance().parseAndCacheItems(response, 1, 1700, record);
						if ("true".equals(result)) {
							if (callback != null)
								callback.onListResult(1700, 0, record.size(), true);
						} else {
							if (callback != null) 
								callback.onListError(1700, null, -1, result);
						}
					}
				});

				super.onSuccess(response);
			}

			@Override
			public void onFailure(final Throwable error, final int errorNo, final String strMsg) {
				ThemeLog.error("onFailure,Throwable:" + error + ",errorNo:" + errorNo + ",strMsg:" + strMsg);

				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (callback != null) {
							callback.onListError(1700, error, errorNo, strMsg);
						}
					}
				});

				super.onFailure(error, errorNo, strMsg);
			}
		});
	}

	public void loadCategoryThemes(final ThemeListCallback callback) {
		// Old 2200 records are dropped first; loadThemes looks labels up in this same 2200 list to
		// build its key.
		ThemeDataStore.getInstance().clearRecords(2200);
		
		String url = StoreApi.getInstance().buildLabelListUrl(1);

		DownloadManager.getInstance().post(url, new ResponseCallback<String>() {

			@Override
			public void onSuccess(final String response) {
				ThemeLog.debug(response);

				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						ArrayList<ThemeRecord> labels = new ArrayList<ThemeRecord>();
						String result = StoreApi.getInstance().parseBaseList(response, 1, labels);
						if ("true".equals(result)) {
							if (callback != null)
								callback.onListResult(2200, 0, labels.size(), true);
						} else {
							if (callback != null) 
								callback.onListError(2200, null, -1, result);
						}
					}
				});

				super.onSuccess(response);
			}

			@Override
			public void onFailure(final Throwable error, final int errorNo, final String strMsg) {
				ThemeLog.error("onFailure,Throwable:" + error + ",errorNo:" + errorNo + ",strMsg:" + strMsg);

				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (callback != null) {
							callback.onListError(2200, error, errorNo, strMsg);
						}
					}
				});

				super.onFailure(error, errorNo, strMsg);
			}
		});
	}

	/**
	 * Synchronized so two callers cannot both see refreshing false and queue two scans; this
	 * method never clears the flag, so later calls send nothing while it stays true.
	 */
	public synchronized void scheduleRefresh(ThemeListCallback callback) {
		if(!ThemeDataStore.getInstance().refreshing) {
			Message msgRefresh = Message.obtain();
			msgRefresh.what = ThemeManager2.MSG_SCAN_WALLPAPERS;
			msgRefresh.obj = callback;
			ThemeManager2.getInstance().getHandler().sendMessage(msgRefresh);
			
			ThemeDataStore.getInstance().refreshing = true;
		}
	}
	
	/**
	 * The downloaded file goes to ThemeManager2 as the message object for loading.
	 */
	public void onThemeDownloaded(ThemeStatus item, File downFile) {
		ThemeDataStore.getInstance().markHidden(item);
		
		StatisticsTracker.getInstance().logDownload(item);
		
		Message msgRefresh = Message.obtain();
		msgRefresh.what = ThemeManager2.MSG_LOAD_WALLPAPER_FILE;
		msgRefresh.obj = downFile;
		ThemeManager2.getInstance().getHandler().sendMessage(msgRefresh);
	}

	/**
	 * Always returns true; the real outcome reaches cb from ThemeManager2, after onApplyPreExecute
	 * has already run here on the calling thread.
	 */
	public boolean applyTheme(ThemeStatus item, BaseThemeUtil.ApplyCallBack cb, boolean lock, boolean desktop) {
		if(cb != null) {
			cb.onApplyPreExecute();
		}
		
		StatisticsTracker.getInstance().logApply(item, 2);

		Message msgRefresh = Message.obtain();
		msgRefresh.what = ThemeManager2.MSG_APPLY_WALLPAPER;
		ThemeManager2.ApplyWallpaperRequest apply = new ThemeManager2.ApplyWallpaperRequest(item, cb, lock, desktop);
		msgRefresh.obj = apply;
		ThemeManager2.getInstance().getHandler().sendMessage(msgRefresh);

		return true;
	}
	
	/**
	 * The store entry under 1100, the provider row with uid equal to themeId, and the
	 * "wallpaper_delete" broadcast are only touched once the file is really gone; if the file is
	 * missing or cannot be deleted nothing else changes and false is returned.
	 */
	public boolean deleteTheme(ThemeStatus item) {
		boolean result = false;
		if(deleteThemeFile(item)) {
			ThemeDataStore.getInstance().removeThemeStatus(1100, item);
			StoreApplication.getContext().getContentResolver().delete(ThemeDatabase.LocalWallpaperColumns.CONTENT_URI, "uid=?", new String[] { String.valueOf(item.themeId) });
			Intent intent = new Intent("wallpaper_delete");
			intent.putExtra("uid", item.themeId);
			StoreApplication.getContext().sendBroadcast(intent);
			result = true;
		}
		return result;
	}
	
	private boolean deleteThemeFile(ThemeStatus item) {
		File file = item.file;
		boolean result = false;
		// A null file, a directory or a missing path gives false without any delete attempt.
		if(file != null && file.isFile() && file.exists()) {
			result = file.delete();
		}
		return result;
	}
	
}
