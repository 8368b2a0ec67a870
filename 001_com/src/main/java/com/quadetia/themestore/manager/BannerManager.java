package com.quadetia.themestore.manager;

import com.quadetia.themestore.model.BannerItem;
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeInfoLite;
import com.quadetia.themestore.network.StoreApi;
import com.quadetia.themestore.network.response.ResponseCallback;

import java.util.ArrayList;

/**
 * Banners of the online pages (3000), of a detail page (3300), the items of a banner's album
 * (3200, the list the welcome screen and the notifications open too), the notices and the
 * welcome list, through StoreApi's banner, album and load URLs.
 */
public class BannerManager {
	private static final int ALBUM_LIST = 3200;
	private static BannerManager instance = null;

	public static synchronized BannerManager getInstance() {
		if (instance == null)
			instance = new BannerManager();
		return instance;
	}

	/** Loads the online page's banners ahead of the page. */
	public void loadBanners() {
		loadBanners(-1, null);
	}

	/** The online page's banners, of every album, into 3000. */
	public void loadBanners(int mtype, ThemeListCallback callback) {
		request(StoreApi.getInstance().buildBannerUrl(mtype, -1), 3000, callback);
	}

	/** The notices shown beside the banners (App/Load?type=1). */
	public void loadExtraBanners(int mtype, final ThemeListCallback callback) {
		DownloadManager.getInstance().post(StoreApi.getInstance().buildLoadTypeUrl(),
				new ResponseCallback<String>() {
					@Override
					public void onSuccess(String body) {
						report(callback, 0, StoreApi.getInstance().parseNotifications(body), 0, 0, true);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						if (callback != null)
							callback.onListError(0, t, errorNo, strMsg);
					}
				});
	}

	/** The banners of one item's detail page into 3300. */
	public void loadBanners(int mtype, String id, ThemeListCallback callback) {
		request(StoreApi.getInstance().buildBannerListUrl(mtype, id, 0), 3300, callback);
	}

	/** The next page of the album named code into 3200; each item type counts its own pages. */
	public void loadBannerItems(final int mtype, String code, final ThemeListCallback callback) {
		final int listType = ALBUM_LIST;
		final int pageKey = ALBUM_LIST + mtype;
		final int page = ThemeDataStore.getInstance().getIntValue(pageKey);
		DownloadManager.getInstance().post(StoreApi.getInstance().buildAlbumUrl(mtype, -1, code, page),
				new ResponseCallback<String>() {
					@Override
					public void onSuccess(String body) {
						ArrayList<ResourceItem> list = new ArrayList<ResourceItem>();
						String status = StoreApi.getInstance().parseItems(body, mtype, listType, list);
						if ("true".equals(status))
							ThemeDataStore.getInstance().setIntValue(pageKey, page + 1);
						report(callback, listType, status, page, list.size(), list.size() < 18);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						if (callback != null)
							callback.onListError(listType, t, errorNo, strMsg);
					}
				});
	}

	/**
	 * @return the welcome entries known now; the callback hears when the list is fetched again
	 */
	public ArrayList<ThemeInfoLite> loadWelcomeList(final ThemeListCallback callback) {
		DownloadManager.getInstance().post(StoreApi.getInstance().buildLoadUrl(),
				new ResponseCallback<String>() {
					@Override
					public void onSuccess(String body) {
						report(callback, 0, StoreApi.getInstance().parseLoadItems(body), 0, 0, true);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						if (callback != null)
							callback.onListError(0, t, errorNo, strMsg);
					}
				});
		return ThemeDataStore.getInstance().getThemeInfoLiteList();
	}

	/** The list that holds the items of the album a banner opens. */
	public int getBannerType(BannerItem item) {
		return ALBUM_LIST;
	}

	private void request(String url, final int type, final ThemeListCallback callback) {
		DownloadManager.getInstance().post(url, new ResponseCallback<String>() {
			@Override
			public void onSuccess(String body) {
				String status = type == 3000 ? StoreApi.getInstance().parseLabels(body)
						: StoreApi.getInstance().parseBanners(body);
				report(callback, type, status, 0, 0, true);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (callback != null)
					callback.onListError(type, t, errorNo, strMsg);
			}
		});
	}

	private void report(ThemeListCallback callback, int type, String status, int page, int size,
			boolean last) {
		if (callback == null)
			return;
		if ("true".equals(status))
			callback.onListResult(type, page, size, last);
		else
			callback.onListError(type, null, -1, status);
	}
}
