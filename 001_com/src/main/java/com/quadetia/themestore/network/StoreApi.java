/*
 * Builds request URLs for the store's HTTP endpoints and turns their JSON replies into model
 * objects kept in the shared ThemeDataStore singleton. Every URL starts from getBaseUrl, which
 * picks a regional host on first use and which switchHost can flip to a backup. refreshEntry loads
 * the entry switches from SharedPreferences into ThemeConstants, then refreshes both from the
 * server on its own thread. Most parse methods take the raw reply text and return a status string:
 * "true" on success, the server's error text when the result flag is false, or "Exception" on a
 * parse failure. As a side effect they fill the caller's list or the data store. Localized fields
 * follow one fallback chain: a loc-prefixed key first, then the Chinese or English key in an order
 * set by DeviceUtils.isChineseLocale, where an empty value or the text "null" counts as missing.
 */
package com.quadetia.themestore.network;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.quadetia.themestore.R;
import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.database.StoreConfig;
import com.quadetia.themestore.database.ThemeDatabase;
import com.quadetia.themestore.manager.DownloadManager;
import com.quadetia.themestore.model.BannerItem;
import com.quadetia.themestore.model.LocalItem;
import com.quadetia.themestore.model.LocalThemeSet;
import com.quadetia.themestore.model.OnlineItem;
import com.quadetia.themestore.model.OnlineThemeSet;
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeInfoExtra;
import com.quadetia.themestore.model.ThemeInfoLite;
import com.quadetia.themestore.model.ThemeMeta;
import com.quadetia.themestore.model.ThemeRecord;
import com.quadetia.themestore.model.ThemeSet;
import com.quadetia.themestore.model.ThemeStatus;
import com.quadetia.themestore.model.ThemeSummary;
import com.quadetia.themestore.model.WallpaperItem;
import com.quadetia.themestore.util.DeviceUtils;
import com.quadetia.themestore.util.ImageLoader;
import com.quadetia.themestore.util.ThemeConstants;
import com.quadetia.themestore.util.ThemeLog;
import com.quadetia.themestore.util.image.ImageLoadCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton whose only mutable instance state is baseUrl, so every caller shares
 * the currently chosen host.
 */
public class StoreApi {
	
	/**
	 * Sent as vercode in statistics URLs and as procode in list URLs.
	 */
	public static final String apiVersion = "1";
	/**
	 * Returned by getBaseUrl in place of the regional host whenever DeviceUtils.hasTestFile() is
	 * true.
	 */
	public static final String mainUrl = "http://main.api.example/";
	/**
	 * Hosts come in primary/backup pairs, one pair for devices that DeviceUtils.isInChina()
	 * reports as in China and one for the rest; switchHost moves between the two entries of the
	 * active pair.
	 */
	private static final String tStoreUrl = "http://cn.api.example/";
	private static final String tStoreBackupUrl = "http://cn-b.api.example/";
	private static final String otStoreUrl = "http://intl.api.example/";
	private static final String otStoreBackupUrl = "http://intl-b.api.example/";
	
	/**
	 * volatile so that the double-checked locking in getInstance never hands out a reference to a
	 * half-built instance.
	 */
	private static volatile StoreApi instance = null;
	/**
	 * Null until getBaseUrl first runs; afterwards it is written by getBaseUrl, switchHost and its
	 * delayed timers, with no lock, from whichever thread calls them.
	 */
	public String baseUrl = null;
	
	/**
	 * Lazily creates the singleton; the second null check inside the lock stops two threads that
	 * both saw null from each building an instance.
	 */
	public static StoreApi getInstance() {
		if (instance == null) {
			synchronized (StoreApi.class) {
				if (instance == null) {
					instance = new StoreApi();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Flips baseUrl between the primary and backup host of the current region. When baseUrl is
	 * null, or holds a host of the other region, nothing changes, so getBaseUrl must have run
	 * first for a switch to happen.
	 */
	public void switchHost() {
		// Bound to the main looper so the reset timers run on the main thread, whatever thread
		// calls switchHost.
		Handler handler = new Handler(Looper.getMainLooper());
		if (DeviceUtils.isInChina()) {
			if (tStoreUrl.equals(baseUrl)) {
				// Leaving the primary host arms a 7200000 ms (two hour) timer. Each switch to the
				// backup posts another timer and none is ever cancelled, so an earlier timer can
				// reset the host before a later one is due.
				baseUrl = tStoreBackupUrl;
				//备用域名过期后重新指向主域名
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						baseUrl = tStoreUrl;
					}
				}, 7200000);
			} else if (tStoreBackupUrl.equals(baseUrl)) {
				// Going from the backup back to the primary needs no timer; a timer still pending
				// from the earlier switch will later write the same primary value.
				baseUrl = tStoreUrl;
			}
		} else {
			if (otStoreUrl.equals(baseUrl)) {
				baseUrl = otStoreBackupUrl;
				//备用域名过期后重新指向主域名
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						baseUrl = otStoreUrl;
					}
				}, 7200000);
			} else if (otStoreBackupUrl.equals(baseUrl)) {
				baseUrl = otStoreUrl;
			}
		}
	}
	
	/**
	 * A test file on the device forces mainUrl without touching baseUrl, so the switchHost state
	 * is kept for when the file is gone.
	 */
	public String getBaseUrl() {
		String url = null;
		if (DeviceUtils.hasTestFile()) {
			url = mainUrl;
		} else {
			// First use chooses the primary host of the region; after that the stored value, which
			// may be the backup, is returned as is.
			if (baseUrl == null) {
				if (DeviceUtils.isInChina()) {
					baseUrl = tStoreUrl;
				} else {
					baseUrl = otStoreUrl;
				}
			}
			url = baseUrl;
		}
		return url;
	}
	
	/**
	 * Applies the cached entry switches at once, then refreshes them from the server on a new
	 * thread. The caller never waits on the network, and ThemeConstants may change later while the
	 * app is running.
	 */
	public void refreshEntry() {
		SharedPreferences sp = StoreConfig.getInstance().getPreferences();
		// The defaults (false flags, empty URLs) apply when nothing has been cached yet, for
		// example on first start.
		ThemeConstants.WALLPAPER_IS_H5 = sp.getBoolean("IS_WALLPAPER_H5", false);
		ThemeConstants.WALLPAPER_H5_URL = sp.getString("WALLPAPER_H5_URL", "");
		ThemeConstants.FONT_IS_H5 = sp.getBoolean("IS_FONT_H5", false);
		ThemeConstants.FONT_H5_URL = sp.getString("FONT_H5_URL", "");
		ThemeConstants.RING_IS_H5 = sp.getBoolean("IS_RINGTONE_H5", false);
		ThemeConstants.RING_H5_URL = sp.getString("RINGTONE_H5_URL", "");
		ThemeConstants.KOALA_ADS_ENABLED = sp.getBoolean("KUALA", false);
		ThemeConstants.ZK_ADS_ENABLED = sp.getBoolean("ZKADS", false);
		new Thread(new Runnable(){

			@Override
			public void run() {
				// sendSync blocks this worker thread until the reply arrives; its result is cast
				// to String.
				String url = getBaseUrl() + "App/App/Entry";
				String content = (String) DownloadManager.getInstance().sendSync(url);
				ThemeLog.debug(content);
				try {
					// Any missing key or bad reply lands in the catch. Constants set before the
					// failing key keep their new values in memory, but the preferences are written
					// only after every key has parsed.
					JSONObject obj = new JSONObject(content);
					JSONObject wallpaper = obj.getJSONObject("wallpaper");
					ThemeConstants.WALLPAPER_IS_H5 = wallpaper.getBoolean("is_h5");
					ThemeConstants.WALLPAPER_H5_URL = wallpaper.getString("url");
					JSONObject font = obj.getJSONObject("font");
					ThemeConstants.FONT_IS_H5 = font.getBoolean("is_h5");
					ThemeConstants.FONT_H5_URL = font.getString("url");
					JSONObject ring = obj.getJSONObject("ring");
					ThemeConstants.RING_IS_H5 = ring.getBoolean("is_h5");
					ThemeConstants.RING_H5_URL = ring.getString("url");
					ThemeConstants.KOALA_ADS_ENABLED = obj.getBoolean("kuala");
					ThemeConstants.ZK_ADS_ENABLED = obj.getBoolean("zkads");
					// commit writes synchronously, which blocks only this background thread; the
					// next refreshEntry call reads these values back as its starting point.
					SharedPreferences.Editor e = StoreConfig.getInstance().getPreferences().edit();
					e.putBoolean("IS_WALLPAPER_H5", ThemeConstants.WALLPAPER_IS_H5);
					e.putString("WALLPAPER_H5_URL", ThemeConstants.WALLPAPER_H5_URL);
					e.putBoolean("IS_FONT_H5", ThemeConstants.FONT_IS_H5);
					e.putString("FONT_H5_URL", ThemeConstants.FONT_H5_URL);
					e.putBoolean("IS_RINGTONE_H5", ThemeConstants.RING_IS_H5);
					e.putString("RINGTONE_H5_URL", ThemeConstants.RING_H5_URL);
					e.putBoolean("KUALA", ThemeConstants.KOALA_ADS_ENABLED);
					e.putBoolean("ZKADS", ThemeConstants.ZK_ADS_ENABLED);
					e.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}).start();
	}
	
	/**
	 * Builds a statistics report URL. A null or empty id, type or identity is left out; cpId and
	 * downloadUrl pass through Uri.encode, while id, type and identity are appended unencoded.
	 */
	public String buildStatisUrl(String id, int mtype, String cpId, String type, String identity, int option, String downloadUrl, int applyType) {
		String idString = (id != null && !"".equals(id)) ? ("&id=" + id) : "";
		String typeString = (type != null && !"".equals(type)) ? ("&type=" + type) : "";
		String identityString = (identity != null && !"".equals(identity)) ? ("&identity=" + identity) : "";
		String optionString = "";
		// option picks the extra parameter and is also sent as optype. 0 adds the app version
		// code, 1 and 2 add the encoded download URL, 3 adds applytype when applyType is not
		// negative, and any other value adds nothing.
		if (option == 0) {
			optionString = "&kernel=" + StoreApplication.getVersionCode();
		} else if (option == 1) {
			optionString = "&url=" + Uri.encode(downloadUrl);
		} else if (option == 2) {
			optionString = "&url=" + Uri.encode(downloadUrl);
		} else if (option == 3) {
			if (applyType >= 0) {
				optionString = "&applytype=" + applyType;
			}
		}
		// Example: id empty, type and identity null, mtype 0, cpId "a b", option 3 and applyType
		// -1 give base + "App/Statis?mtype=0&cpid=a%20b&optype=3&vercode=1".
		String url = getBaseUrl() + "App/Statis?mtype=" + mtype + idString + "&cpid=" + Uri.encode(cpId) + typeString + identityString + "&optype=" + option + "&vercode=" + apiVersion + optionString;
		return url;
	}
	
	public String buildLabelListUrl(int mtype) {
		String url = getBaseUrl() + "App/Labelist?mtype=" + mtype;
		return url;
	}
	
	/**
	 * Builds a paged list query with 18 items per page. A null or empty label, album, identity or
	 * condition is dropped, and a price of -1 drops the choice parameter.
	 */
	public String buildListUrl(int mtype, String label, String condition, String album, int price, int page, String identity) {
		String labelString = (label != null && !"".equals(label)) ? ("&subtype=" + label) : "";
		String albumString = (album != null && !"".equals(album)) ? ("&charge=" + album) : "";
		String identityString = (identity != null && !"".equals(identity)) ? ("&author=" + identity) : "";
		String conditionString = (condition != null && !"".equals(condition)) ? ("&sort=" + condition) : "";
		String priceString = (price != -1) ? ("&choice=" + price) : "";
		// Example: mtype 1, only condition "new" set, price -1 and page 2 give base +
		// "App/List?mtype=1&sort=new&procode=1&page=2&reqnum=18".
		String url = getBaseUrl() + "App/List?mtype=" + mtype + labelString + conditionString + albumString + "&procode=" + apiVersion + "&page=" + page + "&reqnum=18" + identityString + priceString;
		return url;
	}
	
	/**
	 * cpId is appended without encoding, as in the other detail, banner and order builders below.
	 */
	public String buildDetailUrl(int mtype, String cpId) {
		String url = getBaseUrl() + "App/Detail?mtype=" + mtype + "&cpid=" + cpId;
		return url;
	}
	
	/**
	 * An mtype of -1 omits that parameter; with mtype -1 and album 2 the query reads
	 * "App/Banner?&album=2".
	 */
	public String buildBannerUrl(int mtype, int album) {
		String mtypeString = (mtype != -1) ? ("&mtype=" + mtype) : "";
		String url = getBaseUrl() + "App/Banner?" + mtypeString + "&album=" + album;
		return url;
	}
	
	/**
	 * Same mtype rule as buildBannerUrl, with the item id added as cpid.
	 */
	public String buildBannerGetUrl(int mtype, String id, int album) {
		String mtypeString = (mtype != -1) ? ("&mtype=" + mtype) : "";
		String url = getBaseUrl() + "App/Banner/get?" + mtypeString + "&cpid=" + id + "&album=" + album;
		return url;
	}
	
	/**
	 * List form of buildBannerGetUrl, with the same parameters and the same mtype rule.
	 */
	public String buildBannerListUrl(int mtype, String id, int album) {
		String mtypeString = (mtype != -1) ? ("&mtype=" + mtype) : "";
		String url = getBaseUrl() + "App/Banner/getList?" + mtypeString + "&cpid=" + id + "&album=" + album;
		return url;
	}
	
	/**
	 * Returns the load endpoint; buildLoadTypeUrl differs only by adding type=1.
	 */
	public String buildLoadUrl() {
		String url = getBaseUrl() + "App/Load";
		return url;
	}
	
	public String buildLoadTypeUrl() {
		String url = getBaseUrl() + "App/Load?type=1";
		return url;
	}
	
	/**
	 * An album of -1 omits the album parameter. identity is always sent, so a null identity
	 * becomes the text null, and each page holds 18 items.
	 */
	public String buildAlbumUrl(int mtype, int album, String identity, int page) {
		String albumString = (album != -1) ? ("&album=" + album) : "";
		String url = getBaseUrl() + "App/Album?mtype=" + mtype + albumString + "&identity=" + identity + "&page=" + page + "&reqnum=18";
		return url;
	}
	
	/**
	 * Asks for three related items; a price of -1 omits choice.
	 */
	public String buildLikeUrl(int mtype, String cpId, int price) {
		String priceString = (price != -1) ? ("&choice=" + price) : "";
		String url = getBaseUrl() + "App/Like?mtype=" + mtype + "&cpid=" + cpId + priceString + "&reqnum=3";
		return url;
	}
	
	/**
	 * Paged form of buildLikeUrl that sends a page number instead of reqnum.
	 */
	public String buildLikesUrl(int mtype, String cpId, int price, int page) {
		String priceString = (price != -1) ? ("&choice=" + price) : "";
		String url = getBaseUrl() + "App/Like/getLikes?mtype=" + mtype + "&cpid=" + cpId + priceString + "&page=" + page;
		return url;
	}
	
	public String buildHotwordUrl() {
		String url = getBaseUrl() + "App/Search/hotword";
		return url;
	}
	
	/**
	 * keyword is appended as given, without URL encoding.
	 */
	public String buildSearchUrl(int mtype, String keyword) {
		String url = getBaseUrl() + "App/Search?mtype=" + mtype + "&keyword=" + keyword;
		return url;
	}
	
	/**
	 * The two order builders differ only in the query flag: 1 here, 0 in buildOrderUrl.
	 */
	public String buildOrderQueryUrl(int mtype, String cpId) {
		String url = getBaseUrl() + "App/Pay/order?mtype=" + mtype + "&cpid=" + cpId + "&query=1";
		return url;
	}
	
	public String buildOrderUrl(int mtype, String cpId) {
		String url = getBaseUrl() + "App/Pay/order?mtype=" + mtype + "&cpid=" + cpId + "&query=0";
		return url;
	}
	
	/**
	 * mtype, cpId and order are all appended without encoding.
	 */
	public String buildChargeUrl(int mtype, String cpId, String order) {
		String url = getBaseUrl() + "App/Statis/charge?mtype=" + mtype + "&cpid=" + cpId + "&order=" + order;
		return url;
	}
	
	/**
	 * Each of four channel names maps to a fixed cpid; any other channel sends an empty cpid,
	 * giving "checkNew?&cpid=".
	 */
	public String buildCheckNewUrl() {
		String cpid = "";
		if (StoreApplication.getChannel().equals("coolpad")) {
			cpid = "2016012055505150";
		} else if (StoreApplication.getChannel().equals("coolpad_yinni_yuenan")) {
			cpid = "2016012055505152";
		} else if (StoreApplication.getChannel().equals("zte")) {
			cpid = "2016012055505153";
		} else if (StoreApplication.getChannel().equals("coolpad_ivvi")) {
			cpid = "2016032297481029";
		}
		String url = getBaseUrl() + "App/App/checkNew?&cpid=" + cpid;
		return url;
	}
	
	/**
	 * cpId goes into the query unencoded, after a leading &.
	 */
	public String buildHistoryUrl(String cpId) {
		String url = getBaseUrl() + "App/App/hostory?&cpid=" + cpId;
		return url;
	}
	
	/**
	 * isLiked is sent as tweet=1 or tweet=0.
	 */
	public String buildLoveUrl(String cpId, int mtype, boolean isLiked) {
		String url = getBaseUrl() + "App/Detail/love?cpid=" + cpId + "&mtype=" + mtype + "&tweet=" + (isLiked ? 1 : 0);
		return url;
	}
	
	/**
	 * Takes no parameters, like buildOpenModalUrl and buildHotwordUrl.
	 */
	public String buildOpenBlockUrl() {
		String url = getBaseUrl() + "App/Open/block";
		return url;
	}
	
	public String buildOpenModalUrl() {
		String url = getBaseUrl() + "App/Open/modal";
		return url;
	}
	
	/**
	 * Returns "true" when result is true, the server's error text when it is false, and
	 * "Exception" when the reply cannot be parsed or lacks these keys.
	 */
	public String parseResult(String content) {
		String error = null;
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.getBoolean("result")) {
				error = obj.getString("error");
			} else {
				error = "true";
			}
		} catch (Exception e) {
			e.printStackTrace();
			error = "Exception";
		}
		return error;
	}
	
	/**
	 * Parses a list reply into ThemeRecord objects, appending each to list and registering it in
	 * the data store. A total of 0 returns "true" and leaves list unchanged; an mtype other than 0
	 * or 1 returns "false".
	 */
	public String parseBaseList(String content, int mtype, ArrayList<ThemeRecord> list) {
		String error = null;
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.getBoolean("result")) {
				error = obj.getString("error");
				return error;
			}
			
			// total and the selected array are both required, or the catch returns "Exception";
			// records parsed before a failure stay in list and in the store.
			int total = obj.getInt("total");
			if (total == 0) {
				error = "true";
				return error;
			}
			
			JSONArray arr = null;
			// Only mtype 0 reads themes and only 1 reads wallpapers. arr is null only when mtype
			// matches neither, since getJSONArray throws for a missing key rather than returning
			// null.
			if (mtype == 0) {
				arr = obj.getJSONArray("themes");
			} else if (mtype == 1) {
				arr = obj.getJSONArray("wallpapers");
			}
			
			if (arr == null) {
				error = "false";
				return error;
			}
			
			for (int i = 0; i < arr.length(); i ++) {
				JSONObject o = arr.getJSONObject(i);
				ThemeRecord rec = new ThemeRecord();
				// id and code are required; content then falls back from locname through name and
				// enname, like every localized field in this class.
				rec.id = o.getInt("id");
				rec.title = o.getString("code");
				try {
					rec.content = o.getString("locname");
					if (rec.content == null || "".equals(rec.content) || "null".equals(rec.content)) {
						throw new JSONException("");
					}
				} catch (JSONException e) {
					if (DeviceUtils.isChineseLocale()) {
						try {
							rec.content = o.getString("name");
							if (rec.content == null || "".equals(rec.content) || "null".equals(rec.content)) {
								throw new JSONException("");
							}
						} catch (JSONException exp) {
							rec.content = o.getString("enname");
						}
					} else {
						try {
							rec.content = o.getString("enname");
							if (rec.content == null || "".equals(rec.content) || "null".equals(rec.content)) {
								throw new JSONException("");
							}
						} catch (JSONException exp) {
							rec.content = o.getString("name");
						}
					}
				}
				// createTime receives the image URL: locimgurl when it has a usable value,
				// otherwise imgurl, whose absence aborts the whole parse.
				try {
					rec.createTime = o.getString("locimgurl");
					if (rec.createTime == null || "".equals(rec.createTime) || "null".equals(rec.createTime)) {
						throw new JSONException("");
					}
				} catch (JSONException e) {
					rec.createTime = o.getString("imgurl");
				}
				rec.special = o.getInt("special");
				// The server's sort value is stored in likes, and insert_time in insertTime.
				rec.likes = o.getInt("sort");
				rec.insertTime = o.getString("insert_time");
				
				// A theme record is registered under three store keys (2100, 2300, 2400), a
				// wallpaper under one (2200).
				if (mtype == 0) {
					ThemeDataStore.getInstance().addRecord(2100, rec);
					ThemeDataStore.getInstance().addRecord(2300, rec);
					ThemeDataStore.getInstance().addRecord(2400, rec);
				} else if (mtype == 1) {
					ThemeDataStore.getInstance().addRecord(2200, rec);
				}
				list.add(rec);
			}
			error = "true";
		} catch (JSONException e) {
			e.printStackTrace();
			error = "Exception";
		}
		
		return error;
	}
	
	/**
	 * Copies the common item fields from one JSON object into item, then derives item.progress
	 * from server flags, the local isNew table and the store's lists. A missing required key
	 * (cpid, download_times, size, pre_url, url) jumps to the outer catch, which returns null.
	 * Callers in this class ignore the returned value and keep the object they passed in, filled
	 * up to the failing key.
	 */
	private ResourceItem parseItem(JSONObject obj, int type, ResourceItem item) {
		try {
			// Fields are filled by position rather than by name: insert_time goes to packageName,
			// download_times to versionCode, the formatted size to versionName, pre_url to
			// tempPath and url to backupPath.
			item.themeId = obj.getString("cpid");
			try {
				item.packageName = obj.getString("insert_time");
			} catch (JSONException e) {}
			item.versionCode = obj.getInt("download_times");
			// size is converted only when it holds a real value. A non-numeric size throws
			// NumberFormatException, which this method does not catch, so it reaches the caller's
			// catch of Exception.
			String size = obj.getString("size");
			if (size != null && !"".equals(size) && !"null".equals(size)) {
				item.versionName = DeviceUtils.formatFileSize(Long.parseLong(size));
			}
			item.tempPath = obj.getString("pre_url");
			item.backupPath = obj.getString("url");
			// progress acts as a state code, and each later step overrides the earlier ones. New
			// gives 1, then hot gives 32, and both steps are skipped when type is 1. The database
			// value comes next, then 8 when the id is in any of three store lists.
			if (obj.getInt("isnew") == 1 && type != 1) {
				item.progress = 1;
			}
			try {
				if (obj.getInt("ishot") == 1 && type != 1) {
					item.progress = 32;
				}
			} catch (JSONException e) {}
			
			// uid is escaped with sqlEscapeString, so quotes in a cpid cannot break the clause. A
			// row found overrides the server flags: "1" gives 1 and anything else gives 0, so with
			// isnew=1, ishot=1 and a row of "0" progress is 0 before the list checks. The table is
			// opened and closed once per item.
			ThemeDatabase database = new ThemeDatabase(StoreApplication.getContext(), "isNew");
			Cursor cursor = database.query(null, "uid=" + DatabaseUtils.sqlEscapeString(item.themeId), null, null);
			if (cursor.getCount() != 0) {
				int index = cursor.getColumnIndexOrThrow("isnew");
				cursor.moveToFirst();
				item.progress = cursor.getString(index).equals("1") ? 1 : 0;
			}
			cursor.close();
			database.close();
			
			// A match in any of these three lists sets progress to 8, overriding every earlier
			// value; no loop stops early, so duplicate ids just set 8 again.
			ArrayList<ThemeSet> list1 = ThemeDataStore.getInstance().getThemeSets(100);
			if (list1 != null && list1.size() > 0) {
				for (int i = 0; i < list1.size(); i ++) {
					ThemeSet rec1 = list1.get(i);
					if (item.themeId.equals(rec1.themeId)) {
						item.progress = 8;
					}
				}
			}
			
			ArrayList<ThemeStatus> list2 = ThemeDataStore.getInstance().getThemeStatuses(1100);
			if (list2 != null && list2.size() > 0) {
				for (int i = 0; i < list2.size(); i ++) {
					ThemeStatus rec2 = list2.get(i);
					if (item.themeId.equals(rec2.themeId)) {
						item.progress = 8;
					}
				}
			}
			
			ArrayList<LocalItem> list4 = ThemeDataStore.getInstance().getLocalItems(7100);
			if (list4 != null && list4.size() > 0) {
				for (int i = 0; i < list4.size(); i ++) {
					LocalItem rec4 = list4.get(i);
					if (item.themeId.equals(rec4.themeId)) {
						item.progress = 8;
					}
				}
			}
			
			// name follows the localized fallback chain; if the last key tried is missing as well,
			// the outer catch ends the method with null.
			try {
				item.name = obj.getString("locname");
				if (item.name == null || "".equals(item.name) || "null".equals(item.name)) {
					throw new JSONException("");
				}
			} catch (JSONException e) {
				if (DeviceUtils.isChineseLocale()) {
					try {
						item.name = obj.getString("name");
						if (item.name == null || "".equals(item.name) || "null".equals(item.name)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
						item.name = obj.getString("enname");
					}
				} else {
					try {
						item.name = obj.getString("enname");
						if (item.name == null || "".equals(item.name) || "null".equals(item.name)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
						item.name = obj.getString("name");
					}
				}
			}

			// Each optional pair sits in its own try. When the first key is missing neither field
			// is set; when only the second is missing, the first has already been stored.
			try {
				item.iconPath = obj.getString("waresid");
				item.previewPath = obj.getString("warename");
			} catch (JSONException e) {}
			try {
				item.author = obj.getString("chp");
				item.description = obj.getString("chpname");
			} catch (JSONException e) {}
			// ischarge goes to isNew and price to width; below, original_price goes to height,
			// is_h5 to selected, h5_url to localPath and loves to state.
			try {
				item.isNew = obj.getBoolean("ischarge");
				item.width = obj.getInt("price");
			} catch (JSONException e) {}
			try {
				item.height = obj.getInt("original_price");
			} catch (JSONException e) {}
			try {
				item.selected = obj.getBoolean("is_h5");
				item.localPath = obj.getString("h5_url");
			} catch (JSONException e) {}
			try {
				item.state = obj.getInt("loves");
			} catch (JSONException e) {}
		} catch (JSONException e) {
			e.printStackTrace();
			item = null;
		}
		
		return item;
	}
	
	/**
	 * Like parseBaseList, but builds ResourceItem subclasses for five content types through
	 * parseItem. Each item is registered in the store under the caller's order key and appended to
	 * list. A total or rnum of 0 returns "true" and adds nothing.
	 */
	public String parseItems(String content, int mtype, int order, ArrayList<ResourceItem> list) {
		String error = null;
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.getBoolean("result")) {
				error = obj.getString("error");
				return error;
			}
			
			int total = obj.getInt("total");
			if (total == 0) {
				error = "true";
				return error;
			}
			
			int rnum = obj.getInt("rnum");
			if (rnum == 0) {
				error = "true";
				return error;
			}
			
			// mtype 0 to 4 selects themes, wallpapers, keyguards, icons or fonts; any other value
			// leaves arr null and returns "false".
			JSONArray arr = null;
			if (mtype == 0) {
				arr = obj.getJSONArray("themes");
			} else if (mtype == 1) {
				arr = obj.getJSONArray("wallpapers");
			} else if (mtype == 2) {
				arr = obj.getJSONArray("keyguards");
			} else if (mtype == 3) {
				arr = obj.getJSONArray("icons");
			} else if (mtype == 4) {
				arr = obj.getJSONArray("fonts");
			}
			
			if (arr == null) {
				error = "false";
				return error;
			}
			
			// The subclass created here must match the cast used below for the same mtype, so the
			// two ladders have to change together.
			for (int i = 0; i < arr.length(); i ++) {
				ResourceItem rec = null;
				if (mtype == 0) {
					rec = new ThemeSet();
				} else if (mtype == 1) {
					rec = new ThemeStatus();
				} else if (mtype == 2) {
					rec = new OnlineThemeSet();
				} else if (mtype == 3) {
					rec = new LocalThemeSet();
				} else if (mtype == 4) {
					rec = new LocalItem();
				}
				// The return value is ignored; rec is filled in place, even when parseItem stops
				// at a missing key.
				parseItem(arr.getJSONObject(i), mtype, rec);
				
				// Each item is added under the caller's order key before it is appended to list,
				// so the store and list grow together up to any failure.
				if (mtype == 0) {
					ThemeDataStore.getInstance().addThemeSet(order, (ThemeSet)rec);
				} else if (mtype == 1) {
					ThemeDataStore.getInstance().addThemeStatus(order, (ThemeStatus)rec);
				} else if (mtype == 2) {
					ThemeDataStore.getInstance().addOnlineThemeSet(order, (OnlineThemeSet)rec);
				} else if (mtype == 3) {
					ThemeDataStore.getInstance().addLocalThemeSet(order, (LocalThemeSet)rec);
				} else if (mtype == 4) {
					ThemeDataStore.getInstance().addLocalItem(order, (LocalItem)rec);
				}
				
				list.add(rec);
			}
			error = "true";
		} catch (Exception e) {
			e.printStackTrace();
			error = "Exception";
		}
		
		return error;
	}
	
	/**
	 * Same as parseItems, but without the total and rnum checks and for mtype 0, 1 and 4 only;
	 * mtype 2 or 3 returns "false".
	 */
	public String parseFilteredItems(String content, int mtype, int order, ArrayList<ResourceItem> list) {
		String error = null;
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.getBoolean("result")) {
				error = obj.getString("error");
				return error;
			}
			
			JSONArray arr = null;
			if (mtype == 0) {
				arr = obj.getJSONArray("themes");
			} else if (mtype == 1) {
				arr = obj.getJSONArray("wallpapers");
			} else if (mtype == 4) {
				arr = obj.getJSONArray("fonts");
			}
			
			if (arr == null) {
				error = "false";
				return error;
			}
			
			for (int i = 0; i < arr.length(); i ++) {
				ResourceItem rec = null;
				if (mtype == 0) {
					rec = new ThemeSet();
				} else if (mtype == 1) {
					rec = new ThemeStatus();
				} else if (mtype == 4) {
					rec = new LocalItem();
				}
				parseItem(arr.getJSONObject(i), mtype, rec);
				
				if (mtype == 0) {
					ThemeDataStore.getInstance().addThemeSet(order, (ThemeSet)rec);
				} else if (mtype == 1) {
					ThemeDataStore.getInstance().addThemeStatus(order, (ThemeStatus)rec);
				} else if (mtype == 4) {
					ThemeDataStore.getInstance().addLocalItem(order, (LocalItem)rec);
				}
				
				list.add(rec);
			}
			error = "true";
		} catch (Exception e) {
			e.printStackTrace();
			error = "Exception";
		}
		
		return error;
	}
	
	/**
	 * Same parsing as parseItems, without the count checks. For the order keys 700, 5700, 6700 and
	 * 7700, each item is also added under 999, 5999, 6999 or 7999 when that type's find method
	 * knows no item with its id.
	 */
	public String parseAndCacheItems(String content, int mtype, int order, ArrayList<ResourceItem> list) {
		String error = null;
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.getBoolean("result")) {
				error = obj.getString("error");
				return error;
			}
			
			JSONArray arr = null;
			if (mtype == 0) {
				arr = obj.getJSONArray("themes");
			} else if (mtype == 1) {
				arr = obj.getJSONArray("wallpapers");
			} else if (mtype == 2) {
				arr = obj.getJSONArray("keyguards");
			} else if (mtype == 3) {
				arr = obj.getJSONArray("icons");
			} else if (mtype == 4) {
				arr = obj.getJSONArray("fonts");
			}
			
			if (arr == null) {
				error = "false";
				return error;
			}
			
			for (int i = 0; i < arr.length(); i ++) {
				ResourceItem rec = null;
				if (mtype == 0) {
					rec = new ThemeSet();
				} else if (mtype == 1) {
					rec = new ThemeStatus();
				} else if (mtype == 2) {
					rec = new OnlineThemeSet();
				} else if (mtype == 3) {
					rec = new LocalThemeSet();
				} else if (mtype == 4) {
					rec = new LocalItem();
				}
				parseItem(arr.getJSONObject(i), mtype, rec);
				
				if (mtype == 0) {
					// Only an id the find method does not already know is added under 999; the add
					// under order happens either way.
					if (order == 700) {
						ThemeSet t = ThemeDataStore.getInstance().findThemeSet(rec.themeId);
						if (t == null) {
							ThemeDataStore.getInstance().addThemeSet(999, (ThemeSet)rec);
						}
					}
					ThemeDataStore.getInstance().addThemeSet(order, (ThemeSet)rec);
				} else if (mtype == 1) {
					ThemeDataStore.getInstance().addThemeStatus(order, (ThemeStatus)rec);
				} else if (mtype == 2) {
					// Same pairing for keyguards: key 5700 also feeds 5999, checked with
					// findOnlineThemeSet.
					if (order == 5700) {
						OnlineThemeSet t = ThemeDataStore.getInstance().findOnlineThemeSet(rec.themeId);
						if (t == null) {
							ThemeDataStore.getInstance().addOnlineThemeSet(5999, (OnlineThemeSet)rec);
						}
					}
					ThemeDataStore.getInstance().addOnlineThemeSet(order, (OnlineThemeSet)rec);
				} else if (mtype == 3) {
					if (order == 6700) {
						LocalThemeSet t = ThemeDataStore.getInstance().findLocalThemeSet(rec.themeId);
						if (t == null) {
							ThemeDataStore.getInstance().addLocalThemeSet(6999, (LocalThemeSet)rec);
						}
					}
					ThemeDataStore.getInstance().addLocalThemeSet(order, (LocalThemeSet)rec);
				} else if (mtype == 4) {
					if (order == 7700) {
						LocalItem t = ThemeDataStore.getInstance().findLocalItem(rec.themeId);
						if (t == null) {
							ThemeDataStore.getInstance().addLocalItem(7999, (LocalItem)rec);
						}
					}
					ThemeDataStore.getInstance().addLocalItem(order, (LocalItem)rec);
				}
				
				list.add(rec);
			}
			error = "true";
		} catch (Exception e) {
			e.printStackTrace();
			error = "Exception";
		}
		
		return error;
	}
	
	/**
	 * Parses one theme detail into a ThemeSet and adds the record under 999, even when it came
	 * from the store. The record is the one the store already holds for the cpid, or a new one, so
	 * fields missing from this reply keep their earlier values.
	 */
	public String parseThemeDetail(String content) {
		String error = null;
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.getBoolean("result")) {
				error = obj.getString("error");
				return error;
			}
			
			JSONObject detail = obj.getJSONObject("detail");
			// cpid is read before parseItem, so an existing record is found and updated in place
			// rather than replaced.
			ThemeSet rec = ThemeDataStore.getInstance().findThemeSet(detail.getString("cpid"));
			if (rec == null) {
				rec = new ThemeSet();
				rec.themeId = detail.getString("cpid");
			}
			// parseItem overwrites the common fields. keyword, author, kernel, star_level and
			// intro then go to themeVersion, themeName, themeIcon, themeDescription and
			// themeAuthor.
			parseItem(detail, 0, rec);
			
			try {
				rec.themeVersion = detail.getString("lockeyword");
				if (rec.themeVersion == null || "".equals(rec.themeVersion) || "null".equals(rec.themeVersion)) {
					throw new JSONException("");
				}
			} catch (JSONException e) {
				if (DeviceUtils.isChineseLocale()) {
					try {
						rec.themeVersion = detail.getString("keyword");
						if (rec.themeVersion == null || "".equals(rec.themeVersion) || "null".equals(rec.themeVersion)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
						rec.themeVersion = detail.getString("enkeyword");
					}
				} else {
					try {
						rec.themeVersion = detail.getString("enkeyword");
						if (rec.themeVersion == null || "".equals(rec.themeVersion) || "null".equals(rec.themeVersion)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
						rec.themeVersion = detail.getString("keyword");
					}
				}
			}
			
			rec.themeName = detail.getString("author");
			rec.themeIcon = detail.getString("kernel");
			rec.themeDescription = detail.getString("star_level");
			try {
				rec.themeAuthor = detail.getString("locintro");
				if (rec.themeAuthor == null || "".equals(rec.themeAuthor) || "null".equals(rec.themeAuthor)) {
					throw new JSONException("");
				}
			} catch (JSONException e) {
				if (DeviceUtils.isChineseLocale()) {
					try {
						rec.themeAuthor = detail.getString("intro");
						if (rec.themeAuthor == null || "".equals(rec.themeAuthor) || "null".equals(rec.themeAuthor)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
						rec.themeAuthor = detail.getString("enintro");
					}
				} else {
					try {
						rec.themeAuthor = detail.getString("enintro");
						if (rec.themeAuthor == null || "".equals(rec.themeAuthor) || "null".equals(rec.themeAuthor)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
						rec.themeAuthor = detail.getString("intro");
					}
				}
			}
			// trim runs after the fallback chain, so an intro made only of spaces is kept as an
			// empty string rather than falling back.
			rec.themeAuthor = rec.themeAuthor.trim();
			
			// preview_info is required; the list is cleared first, so a repeated parse does not
			// keep old previews.
			JSONArray arr = detail.getJSONArray("preview_info");
			rec.onlineWallpapers.clear();
			if (arr != null && arr.length() > 0) {
				for (int i = 0; i < arr.length(); i ++) {
					JSONObject o = arr.getJSONObject(i);
					String url = o.getString("url");
					// On the lockscreen build only URLs containing preview01.jpg are kept;
					// otherwise every URL without preview_ is kept.
					if (StoreApplication.isAlphaGoLockscreen()) {
						if (url.contains("preview01.jpg")) {
							rec.onlineWallpapers.add(url);
						}
					} else {
						if (!url.contains("preview_")) {
							rec.onlineWallpapers.add(url);
						}
					}
				}
				
				// Sorted by plain String.compareTo, so the order follows character codes:
				// ".../preview10.jpg" sorts before ".../preview2.jpg".
				Collections.sort(rec.onlineWallpapers, new Comparator() {

					@Override
					public int compare(Object obj1, Object obj2) {
						String str1 = (String) obj1;
						String str2 = (String) obj2;
						return compareStrings(str1, str2);
					}
					
					public int compareStrings(String str1, String str2) {
						return str1.compareTo(str2);
					 }
				});
			}
			
			ThemeDataStore.getInstance().addThemeSet(999, rec);
			error = "true";
		} catch (Exception e) {
			e.printStackTrace();
			error = "Exception";
		}
		
		return error;
	}
	
	/**
	 * Parses a wallpaper detail into the ThemeStatus for the cpid, reusing one from the store or
	 * creating it. parseItem runs with type 1, so the new and hot flags never set progress. author
	 * then goes to statusText, and the localized intro, trimmed, goes to errorText.
	 */
	public String parseWallpaperDetail(String content) {
		String error = null;
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.getBoolean("result")) {
				error = obj.getString("error");
				return error;
			}
			
			JSONObject detail = obj.getJSONObject("detail");
			ThemeStatus rec = ThemeDataStore.getInstance().findThemeStatus(detail.getString("cpid"));
			if (rec == null) {
				rec = new ThemeStatus();
				rec.themeId = detail.getString("cpid");
			}
			parseItem(detail, 1, rec);
			
			rec.statusText = detail.getString("author");
			try {
				rec.errorText = detail.getString("locintro");
				if (rec.errorText == null || "".equals(rec.errorText) || "null".equals(rec.errorText)) {
					throw new JSONException("");
				}
			} catch (JSONException e) {
				if (DeviceUtils.isChineseLocale()) {
					try {
						rec.errorText = detail.getString("intro");
						if (rec.errorText == null || "".equals(rec.errorText) || "null".equals(rec.errorText)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
						rec.errorText = detail.getString("enintro");
					}
				} else {
					try {
						rec.errorText = detail.getString("enintro");
						if (rec.errorText == null || "".equals(rec.errorText) || "null".equals(rec.errorText)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
						rec.errorText = detail.getString("intro");
					}
				}
			}
			rec.errorText = rec.errorText.trim();
			
			// Stored through insertThemeStatus with key 1999 and true, where the other detail
			// parsers call an add method.
			ThemeDataStore.getInstance().insertThemeStatus(1999, rec, true);
			error = "true";
		} catch (Exception e) {
			e.printStackTrace();
			error = "Exception";
		}
		
		return error;
	}
	
	/**
	 * Keyguard detail, parsed like parseThemeDetail into an OnlineThemeSet that is stored under
	 * 5999.
	 */
	public String parseKeyguardDetail(String content) {
		String error = null;
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.getBoolean("result")) {
				error = obj.getString("error");
				return error;
			}
			
			JSONObject detail = obj.getJSONObject("detail");
			OnlineThemeSet rec = ThemeDataStore.getInstance().findOnlineThemeSet(detail.getString("cpid"));
			if (rec == null) {
				rec = new OnlineThemeSet();
				rec.themeId = detail.getString("cpid");
			}
			parseItem(detail, 2, rec);
			
			try {
				rec.themeVersion = detail.getString("lockeyword");
				if (rec.themeVersion == null || "".equals(rec.themeVersion) || "null".equals(rec.themeVersion)) {
					throw new JSONException("");
				}
			} catch (JSONException e) {
				if (DeviceUtils.isChineseLocale()) {
					try {
						rec.themeVersion = detail.getString("keyword");
						if (rec.themeVersion == null || "".equals(rec.themeVersion) || "null".equals(rec.themeVersion)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
						rec.themeVersion = detail.getString("enkeyword");
					}
				} else {
					try {
						rec.themeVersion = detail.getString("enkeyword");
						if (rec.themeVersion == null || "".equals(rec.themeVersion) || "null".equals(rec.themeVersion)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
						rec.themeVersion = detail.getString("keyword");
					}
				}
			}
			
			rec.themeName = detail.getString("author");
			rec.themeIcon = detail.getString("kernel");
			rec.themeDescription = detail.getString("star_level");
			try {
				rec.themeAuthor = detail.getString("locintro");
				if (rec.themeAuthor == null || "".equals(rec.themeAuthor) || "null".equals(rec.themeAuthor)) {
					throw new JSONException("");
				}
			} catch (JSONException e) {
				if (DeviceUtils.isChineseLocale()) {
					try {
						rec.themeAuthor = detail.getString("intro");
						if (rec.themeAuthor == null || "".equals(rec.themeAuthor) || "null".equals(rec.themeAuthor)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
						rec.themeAuthor = detail.getString("enintro");
					}
				} else {
					try {
						rec.themeAuthor = detail.getString("enintro");
						if (rec.themeAuthor == null || "".equals(rec.themeAuthor) || "null".equals(rec.themeAuthor)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
						rec.themeAuthor = detail.getString("intro");
					}
				}
			}
			rec.themeAuthor = rec.themeAuthor.trim();
			
			JSONArray arr = detail.getJSONArray("preview_info");
			rec.onlineWallpapers.clear();
			if (arr != null && arr.length() > 0) {
				for (int i = 0; i < arr.length(); i ++) {
					JSONObject o = arr.getJSONObject(i);
					String url = o.getString("url");
					// For keyguards only preview01.jpg URLs are kept, with no lockscreen check.
					if (url.contains("preview01.jpg")) {
						rec.onlineWallpapers.add(url);
					}
				}
				
				Collections.sort(rec.onlineWallpapers, new Comparator() {

					@Override
					public int compare(Object obj1, Object obj2) {
						String str1 = (String) obj1;
						String str2 = (String) obj2;
						return compareStrings(str1, str2);
					}
					
					public int compareStrings(String str1, String str2) {
						return str1.compareTo(str2);
					 }
				});
			}
			
			ThemeDataStore.getInstance().addOnlineThemeSet(5999, rec);
			error = "true";
		} catch (Exception e) {
			e.printStackTrace();
			error = "Exception";
		}
		
		return error;
	}
	
	/**
	 * Icon detail, parsed like parseThemeDetail into a LocalThemeSet that is stored under 6999.
	 */
	public String parseIconDetail(String content) {
		String error = null;
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.getBoolean("result")) {
				error = obj.getString("error");
				return error;
			}
			
			JSONObject detail = obj.getJSONObject("detail");
			LocalThemeSet rec = ThemeDataStore.getInstance().findLocalThemeSet(detail.getString("cpid"));
			if (rec == null) {
				rec = new LocalThemeSet();
				rec.themeId = detail.getString("cpid");
			}
			parseItem(detail, 3, rec);
			
			try {
				rec.themeVersion = detail.getString("lockeyword");
				if (rec.themeVersion == null || "".equals(rec.themeVersion) || "null".equals(rec.themeVersion)) {
					throw new JSONException("");
				}
			} catch (JSONException e) {
				if (DeviceUtils.isChineseLocale()) {
					try {
						rec.themeVersion = detail.getString("keyword");
						if (rec.themeVersion == null || "".equals(rec.themeVersion) || "null".equals(rec.themeVersion)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
						rec.themeVersion = detail.getString("enkeyword");
					}
				} else {
					try {
						rec.themeVersion = detail.getString("enkeyword");
						if (rec.themeVersion == null || "".equals(rec.themeVersion) || "null".equals(rec.themeVersion)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
						rec.themeVersion = detail.getString("keyword");
					}
				}
			}
			
			rec.themeName = detail.getString("author");
			rec.themeIcon = detail.getString("kernel");
			rec.themeDescription = detail.getString("star_level");
			try {
				rec.themeAuthor = detail.getString("locintro");
				if (rec.themeAuthor == null || "".equals(rec.themeAuthor) || "null".equals(rec.themeAuthor)) {
					throw new JSONException("");
				}
			} catch (JSONException e) {
				if (DeviceUtils.isChineseLocale()) {
					try {
						rec.themeAuthor = detail.getString("intro");
						if (rec.themeAuthor == null || "".equals(rec.themeAuthor) || "null".equals(rec.themeAuthor)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
						rec.themeAuthor = detail.getString("enintro");
					}
				} else {
					try {
						rec.themeAuthor = detail.getString("enintro");
						if (rec.themeAuthor == null || "".equals(rec.themeAuthor) || "null".equals(rec.themeAuthor)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
						rec.themeAuthor = detail.getString("intro");
					}
				}
			}
			rec.themeAuthor = rec.themeAuthor.trim();
			
			JSONArray arr = detail.getJSONArray("preview_info");
			rec.onlineWallpapers.clear();
			if (arr != null && arr.length() > 0) {
				for (int i = 0; i < arr.length(); i ++) {
					JSONObject o = arr.getJSONObject(i);
					String url = o.getString("url");
					// Icons keep only preview02.jpg and preview03.jpg URLs, which the sort below
					// then puts in that order.
					if (url.contains("preview02.jpg") || url.contains("preview03.jpg")) {
						rec.onlineWallpapers.add(url);
					}
				}
				
				Collections.sort(rec.onlineWallpapers, new Comparator() {

					@Override
					public int compare(Object obj1, Object obj2) {
						String str1 = (String) obj1;
						String str2 = (String) obj2;
						return compareStrings(str1, str2);
					}
					
					public int compareStrings(String str1, String str2) {
						return str1.compareTo(str2);
					 }
				});
			}
			
			ThemeDataStore.getInstance().addLocalThemeSet(6999, rec);
			error = "true";
		} catch (Exception e) {
			e.printStackTrace();
			error = "Exception";
		}
		
		return error;
	}
	
	/**
	 * Font detail: after parseItem, five required keys (language, fname, lurl, note, author) fill
	 * cachePath, thumbPath, installPath, signature and sourceDir. If any one is missing the method
	 * returns "Exception", and the record is not added under 7999 on this call.
	 */
	public String parseFontDetail(String content) {
		String error = null;
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.getBoolean("result")) {
				error = obj.getString("error");
				return error;
			}
			
			JSONObject detail = obj.getJSONObject("detail");
			LocalItem rec = ThemeDataStore.getInstance().findLocalItem(detail.getString("cpid"));
			if (rec == null) {
				rec = new LocalItem();
				rec.themeId = detail.getString("cpid");
			}
			parseItem(detail, 4, rec);
			
			rec.cachePath = detail.getString("language");
			rec.thumbPath = detail.getString("fname");
			rec.installPath = detail.getString("lurl");
			rec.signature = detail.getString("note");
			rec.sourceDir = detail.getString("author");
			
			ThemeDataStore.getInstance().addLocalItem(7999, rec);
			error = "true";
		} catch (Exception e) {
			e.printStackTrace();
			error = "Exception";
		}
		
		return error;
	}
	
	/**
	 * Reads four label groups into BannerItem objects under store key 3000. The top, bottom, foot
	 * and local arrays are all required, and a missing one ends the parse with "Exception".
	 */
	public String parseLabels(String content) {
		String error = null;
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.getBoolean("result")) {
				error = obj.getString("error");
				return error;
			}
			
			JSONObject labels = obj.getJSONObject("labels");
			
			// The loop index only selects the group; entries from all four groups go into the same
			// key.
			for (int i = 0; i < 4; i ++) {
				JSONArray arr = null;
				if (i == 0) {
					arr = labels.getJSONArray("top");
				} else if (i == 1) {
					arr = labels.getJSONArray("bottom");
				} else if (i == 2) {
					arr = labels.getJSONArray("foot");
				} else if (i == 3) {
					arr = labels.getJSONArray("local");
				}
				
				// Empty groups are skipped; arr cannot be null here, because getJSONArray throws
				// for a missing key.
				if (arr == null || arr.length() == 0) continue;
				
				for (int j = 0; j < arr.length(); j ++) {
					JSONObject o = arr.getJSONObject(j);
					BannerItem app = new BannerItem();
					app.id = o.getString("identity");
					try {
						app.title = o.getString("locname");
						if (app.title == null || "".equals(app.title) || "null".equals(app.title)) {
							throw new JSONException("");
						}
					} catch (JSONException e) {
						if (DeviceUtils.isChineseLocale()) {
							try {
								app.title = o.getString("name");
								if (app.title == null || "".equals(app.title) || "null".equals(app.title)) {
									throw new JSONException("");
								}
							} catch (JSONException exp) {
								app.title = o.getString("enname");
							}
						} else {
							try {
								app.title = o.getString("enname");
								if (app.title == null || "".equals(app.title) || "null".equals(app.title)) {
									throw new JSONException("");
								}
							} catch (JSONException exp) {
								app.title = o.getString("name");
							}
						}
					}
					try {
						app.description = o.getString("locintro");
						if (app.description == null || "".equals(app.description) || "null".equals(app.description)) {
							throw new JSONException("");
						}
					} catch (JSONException e) {
						if (DeviceUtils.isChineseLocale()) {
							try {
								app.description = o.getString("intro");
								if (app.description == null || "".equals(app.description) || "null".equals(app.description)) {
									throw new JSONException("");
								}
							} catch (JSONException exp) {
								app.description = o.getString("enintro");
							}
						} else {
							try {
								app.description = o.getString("enintro");
								if (app.description == null || "".equals(app.description) || "null".equals(app.description)) {
									throw new JSONException("");
								}
							} catch (JSONException exp) {
								app.description = o.getString("intro");
							}
						}
					}
					// mtype, album and istop are required integers, and a missing one aborts the
					// whole label parse.
					app.mode = o.getInt("mtype");
					app.album = o.getInt("album");
					app.istop = o.getInt("istop");
					// Image URLs prefer locurl and locturl, falling back to url and turl.
					try {
						app.imageUrl = o.getString("locurl");
						if (app.imageUrl == null || "".equals(app.imageUrl) || "null".equals(app.imageUrl)) {
							throw new JSONException("");
						}
					} catch (JSONException e) {
						app.imageUrl = o.getString("url");
					}
					try {
						app.turl = o.getString("locturl");
						if (app.turl == null || "".equals(app.turl) || "null".equals(app.turl)) {
							throw new JSONException("");
						}
					} catch (JSONException e) {
						app.turl = o.getString("turl");
					}
					// h5 is required and H5Url is optional. style and placement use optInt, so
					// they become 0 when missing or not numeric.
					app.linkType = o.getInt("h5");
					try {
						app.linkUrl = o.getString("H5Url");
					} catch (JSONException e) {}
					app.style = o.optInt("style");
					app.placement = o.optInt("placement");
					// MainActivity and OnlineFragment both load these banners: one copy of each.
					if (ThemeDataStore.getInstance().findBanner(3000, app.id) == null)
						ThemeDataStore.getInstance().addBanner(3000, app);
				}
			}
			
			error = "true";
		} catch (JSONException e) {
			e.printStackTrace();
			error = "Exception";
		}
		
		return error;
	}
	
	/**
	 * Parses a single banner object into store key 3300. The key is cleared before parsing, so a
	 * false or failed reply leaves it empty.
	 */
	public String parseBanner(String content) {
		ThemeDataStore.getInstance().clearBanners(3300);
		String error = null;
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.getBoolean("result")) {
				error = obj.getString("error");
				return error;
			}
			
			// Here banner is one object, not an array as in parseBanners.
			JSONObject o = obj.getJSONObject("banner");
			BannerItem app = new BannerItem();
			app.id = o.getString("identity");
			try {
				app.title = o.getString("locname");
				if (app.title == null || "".equals(app.title) || "null".equals(app.title)) {
					throw new JSONException("");
				}
			} catch (JSONException e) {
				if (DeviceUtils.isChineseLocale()) {
					try {
						app.title = o.getString("name");
						if (app.title == null || "".equals(app.title) || "null".equals(app.title)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
						app.title = o.getString("enname");
					}
				} else {
					try {
						app.title = o.getString("enname");
						if (app.title == null || "".equals(app.title) || "null".equals(app.title)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
						app.title = o.getString("name");
					}
				}
			}
			try {
				app.description = o.getString("locintro");
				if (app.description == null || "".equals(app.description) || "null".equals(app.description)) {
					throw new JSONException("");
				}
			} catch (JSONException e) {
				if (DeviceUtils.isChineseLocale()) {
					try {
						app.description = o.getString("intro");
						if (app.description == null || "".equals(app.description) || "null".equals(app.description)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
						app.description = o.getString("enintro");
					}
				} else {
					try {
						app.description = o.getString("enintro");
						if (app.description == null || "".equals(app.description) || "null".equals(app.description)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
						app.description = o.getString("intro");
					}
				}
			}
			app.mode = o.getInt("mtype");
			app.album = o.getInt("album");
			app.istop = o.getInt("istop");
			try {
				app.imageUrl = o.getString("locurl");
				if (app.imageUrl == null || "".equals(app.imageUrl) || "null".equals(app.imageUrl)) {
					throw new JSONException("");
				}
			} catch (JSONException e) {
				app.imageUrl = o.getString("url");
			}
			try {
				app.turl = o.getString("locturl");
				if (app.turl == null || "".equals(app.turl) || "null".equals(app.turl)) {
					throw new JSONException("");
				}
			} catch (JSONException e) {
				app.turl = o.getString("turl");
			}
			app.linkType = o.getInt("h5");
			try {
				app.linkUrl = o.getString("H5Url");
			} catch (JSONException e) {}
			// An ad_override of 1 sets adOverride to false and any other number sets it to true; a
			// missing key leaves the field as it was.
			try {
				app.adOverride = o.getInt("ad_override") == 1 ? false : true;
			} catch (JSONException e) {}
			ThemeDataStore.getInstance().addBanner(3300, app);
			error = "true";
		} catch (JSONException e) {
			e.printStackTrace();
			error = "Exception";
		}
		
		return error;
	}
	
	/**
	 * Array form of parseBanner: clears key 3300, then adds each banner in reply order. A failure
	 * midway keeps the banners parsed so far.
	 */
	public String parseBanners(String content) {
		ThemeDataStore.getInstance().clearBanners(3300);
		String error = null;
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.getBoolean("result")) {
				error = obj.getString("error");
				return error;
			}
			
			JSONArray arr = obj.getJSONArray("banner");
			for (int i = 0; i < arr.length(); i ++) {
				JSONObject o = arr.getJSONObject(i);
				BannerItem app = new BannerItem();
				app.id = o.getString("identity");
				try {
					app.title = o.getString("locname");
					if (app.title == null || "".equals(app.title) || "null".equals(app.title)) {
						throw new JSONException("");
					}
				} catch (JSONException e) {
					if (DeviceUtils.isChineseLocale()) {
						try {
							app.title = o.getString("name");
							if (app.title == null || "".equals(app.title) || "null".equals(app.title)) {
								throw new JSONException("");
							}
						} catch (JSONException exp) {
							app.title = o.getString("enname");
						}
					} else {
						try {
							app.title = o.getString("enname");
							if (app.title == null || "".equals(app.title) || "null".equals(app.title)) {
								throw new JSONException("");
							}
						} catch (JSONException exp) {
							app.title = o.getString("name");
						}
					}
				}
				try {
					app.description = o.getString("locintro");
					if (app.description == null || "".equals(app.description) || "null".equals(app.description)) {
						throw new JSONException("");
					}
				} catch (JSONException e) {
					if (DeviceUtils.isChineseLocale()) {
						try {
							app.description = o.getString("intro");
							if (app.description == null || "".equals(app.description) || "null".equals(app.description)) {
								throw new JSONException("");
							}
						} catch (JSONException exp) {
							app.description = o.getString("enintro");
						}
					} else {
						try {
							app.description = o.getString("enintro");
							if (app.description == null || "".equals(app.description) || "null".equals(app.description)) {
								throw new JSONException("");
							}
						} catch (JSONException exp) {
							app.description = o.getString("intro");
						}
					}
				}
				app.mode = o.getInt("mtype");
				app.album = o.getInt("album");
				app.istop = o.getInt("istop");
				try {
					app.imageUrl = o.getString("locurl");
					if (app.imageUrl == null || "".equals(app.imageUrl) || "null".equals(app.imageUrl)) {
						throw new JSONException("");
					}
				} catch (JSONException e) {
					app.imageUrl = o.getString("url");
				}
				try {
					app.turl = o.getString("locturl");
					if (app.turl == null || "".equals(app.turl) || "null".equals(app.turl)) {
						throw new JSONException("");
					}
				} catch (JSONException e) {
					app.turl = o.getString("turl");
				}
				app.linkType = o.getInt("h5");
				try {
					app.linkUrl = o.getString("H5Url");
				} catch (JSONException e) {}
				try {
					app.adOverride = o.getInt("ad_override") == 1 ? false : true;
				} catch (JSONException e) {}
				ThemeDataStore.getInstance().addBanner(3300, app);
			}
			
			error = "true";
		} catch (JSONException e) {
			e.printStackTrace();
			error = "Exception";
		}
		
		return error;
	}
	
	/**
	 * Parses startup load entries into ThemeInfoLite objects in the store's info list.
	 */
	public String parseLoadItems(String content) {
		String error = null;
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.getBoolean("result")) {
				error = obj.getString("error");
				return error;
			}
			
			JSONArray arr = obj.getJSONArray("load");
			// The list is the server's answer, not added to the last start's.
			ThemeDataStore.getInstance().clearThemeInfoLiteList();
			if (arr != null && arr.length() > 0) {
				for (int i = 0; i < arr.length(); i ++) {
					JSONObject o = arr.getJSONObject(i);
					ThemeInfoLite info = new ThemeInfoLite();
					info.title = o.getString("flag");
					info.imageUrl = o.getString("imgurl");
					info.validDateStart = o.getString("valid_date_start");
					info.validDateEnd = o.getString("valid_date_end");
					info.showTimeStart = o.getString("show_time_start");
					info.showTimeEnd = o.getString("show_time_end");
					// timeout is read as a long into duration; the date and time strings are
					// stored unparsed.
					info.duration = o.getLong("timeout");
					info.actionType = o.getInt("event");
					// event_data is required for every entry, even when event is not 1, 2 or 3 and
					// none of its fields are read.
					JSONObject o_event = o.getJSONObject("event_data");
					// Event 1 fills a URL. Event 2 fills package, version, intent and download
					// URL, and event 3 fills page mode, type and code. Any other value leaves
					// target untouched.
					if (info.actionType == 1) {
						info.target.url = o_event.getString("url");
					} else if (info.actionType == 2) {
						info.target.packageName = o_event.getString("packagename");
						info.target.versionCode = o_event.getInt("version");
						info.target.action = o_event.getString("intent");
						info.target.downloadUrl = o_event.getString("apk_url");
					} else if (info.actionType == 3) {
						info.target.page = o_event.getString("mode");
						info.target.albumType = o_event.getInt("mtype");
						info.target.targetId = o_event.getString("code");
					}
					// A missing template ends the parse with "Exception": entries before it stay
					// in the freshly cleared list, and this and later ones are dropped.
					info.template = o.getString("template");
					ThemeDataStore.getInstance().addThemeInfoLite(info, true);
				}
			}
			
			error = "true";
		} catch (Exception e) {
			e.printStackTrace();
			error = "Exception";
		}
		
		return error;
	}
	
	/**
	 * Parses notification entries like parseLoadItems, adding content, delay, h5type and two
	 * images fetched in the background. Unlike parseLoadItems it does not clear the list first.
	 */
	public String parseNotifications(String content) {
		String error = null;
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.getBoolean("result")) {
				error = obj.getString("error");
				return error;
			}
			
			JSONArray arr = obj.getJSONArray("load");
			if (arr != null && arr.length() > 0) {
				for (int i = 0; i < arr.length(); i ++) {
					JSONObject o = arr.getJSONObject(i);
					// final so the image callbacks can hold it; they attach the bitmap to this
					// object whenever the load completes, which may be after it was added to the
					// store.
					final ThemeInfoExtra info = new ThemeInfoExtra();
					info.title = o.getString("flag");
					info.content = o.getString("content");
					try {
						info.imageUrl = o.getString("imgurl");
					} catch (JSONException e) {}
					if (info.imageUrl != null && !"".equals(info.imageUrl)) {
						// A load starts only for a non-empty URL, and a failed load leaves that
						// image unset without any notice.
						ImageLoader.getInstance().load(info.imageUrl, new ImageLoadCallback(){

							@Override
							public String getCaller() {
								return "notification_img";
							}

							@Override
							public boolean isNeedToDecode(String path) {
								return true;
							}

							@Override
							public void onImageLoadFailed(String path, String reason) {
								
							}

							@Override
							public void onImageLoadSuccess(String path, Bitmap bmp) {
								// The bitmap goes in as the second image argument; the icon
								// callback below passes its bitmap as the first.
								ThemeDataStore.getInstance().setThemeInfoExtraImages(info, null, bmp);
							}
							
						});
					}
					
					try {
						info.adIcon = o.getString("adicon");
					} catch (JSONException e) {}
					if (info.adIcon != null && !"".equals(info.adIcon)) {
						ImageLoader.getInstance().load(info.adIcon, new ImageLoadCallback(){

							@Override
							public String getCaller() {
								return "notification_icon";
							}

							@Override
							public boolean isNeedToDecode(String path) {
								return true;
							}

							@Override
							public void onImageLoadFailed(String path, String reason) {
								
							}

							@Override
							public void onImageLoadSuccess(String path, Bitmap bmp) {
								ThemeDataStore.getInstance().setThemeInfoExtraImages(info, bmp, null);
							}
							
						});
					}
					
					try {
						info.delay = o.getLong("delay");
					} catch (JSONException e) {}
					// h5type defaults to 1 when missing or not a number; delay keeps its default.
					try {
						info.h5Type = o.getInt("h5type");
					} catch (JSONException e) {
						info.h5Type = 1;
					}
					info.validDateStart = o.getString("valid_date_start");
					info.validDateEnd = o.getString("valid_date_end");
					info.showTimeStart = o.getString("show_time_start");
					info.showTimeEnd = o.getString("show_time_end");
					info.duration = o.getLong("timeout");
					info.actionType = o.getInt("event");
					JSONObject o_event = o.getJSONObject("event_data");
					if (info.actionType == 1) {
						info.target.url = o_event.getString("url");
					} else if (info.actionType == 2) {
						info.target.packageName = o_event.getString("packagename");
						info.target.versionCode = o_event.getInt("version");
						info.target.action = o_event.getString("intent");
						info.target.downloadUrl = o_event.getString("apk_url");
					} else if (info.actionType == 3) {
						info.target.page = o_event.getString("mode");
						info.target.albumType = o_event.getInt("mtype");
						info.target.targetId = o_event.getString("code");
					}
					info.template = o.getString("template");
					ThemeDataStore.getInstance().addThemeInfoExtra(info, true);
				}
			}
			
			error = "true";
		} catch (Exception e) {
			e.printStackTrace();
			error = "Exception";
		}
		
		return error;
	}
	
	/**
	 * A lighter list parser that skips parseItem. It reads cpid, insert_time, size, pre_url, url
	 * and the localized name, all required, and registers each item under a fixed key per type
	 * (500, 1500, 5500, 6500, 7500), not under a caller key.
	 */
	public String parseSimpleItems(String content, int mtype, ArrayList<ResourceItem> list) {
		String error = null;
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.getBoolean("result")) {
				error = obj.getString("error");
				return error;
			}
			
			JSONArray arr = null;
			if (mtype == 0) {
				arr = obj.getJSONArray("themes");
			} else if (mtype == 1) {
				arr = obj.getJSONArray("wallpapers");
			} else if (mtype == 2) {
				arr = obj.getJSONArray("keyguards");
			} else if (mtype == 3) {
				arr = obj.getJSONArray("icons");
			} else if (mtype == 4) {
				arr = obj.getJSONArray("fonts");
			}
			
			if (arr == null) {
				error = "false";
				return error;
			}
			
			for (int i = 0; i < arr.length(); i ++) {
				ResourceItem rec = null;
				if (mtype == 0) {
					rec = new ThemeSet();
				} else if (mtype == 1) {
					rec = new ThemeStatus();
				} else if (mtype == 2) {
					rec = new OnlineThemeSet();
				} else if (mtype == 3) {
					rec = new LocalThemeSet();
				} else if (mtype == 4) {
					rec = new LocalItem();
				}
				JSONObject o = arr.getJSONObject(i);
				rec.themeId = o.getString("cpid");
				rec.packageName = o.getString("insert_time");
				String size = o.getString("size");
				// Unlike parseItem there is no empty or "null" check on size, so such a value
				// throws NumberFormatException and the method returns "Exception".
				rec.versionName = DeviceUtils.formatFileSize(Long.parseLong(size));
				rec.tempPath = o.getString("pre_url");
				rec.backupPath = o.getString("url");
				
				try {
					rec.name = o.getString("locname");
					if (rec.name == null || "".equals(rec.name) || "null".equals(rec.name)) {
						throw new JSONException("");
					}
				} catch (JSONException e) {
					if (DeviceUtils.isChineseLocale()) {
						try {
							rec.name = o.getString("name");
							if (rec.name == null || "".equals(rec.name) || "null".equals(rec.name)) {
								throw new JSONException("");
							}
						} catch (JSONException exp) {
							rec.name = o.getString("enname");
						}
					} else {
						try {
							rec.name = o.getString("enname");
							if (rec.name == null || "".equals(rec.name) || "null".equals(rec.name)) {
								throw new JSONException("");
							}
						} catch (JSONException exp) {
							rec.name = o.getString("name");
						}
					}
				}
				
				if (mtype == 0) {
					ThemeDataStore.getInstance().addThemeSet(500, (ThemeSet)rec);
				} else if (mtype == 1) {
					ThemeDataStore.getInstance().addThemeStatus(1500, (ThemeStatus)rec);
				} else if (mtype == 2) {
					ThemeDataStore.getInstance().addOnlineThemeSet(5500, (OnlineThemeSet)rec);
				} else if (mtype == 3) {
					ThemeDataStore.getInstance().addLocalThemeSet(6500, (LocalThemeSet)rec);
				} else if (mtype == 4) {
					ThemeDataStore.getInstance().addLocalItem(7500, (LocalItem)rec);
				}
				
				list.add(rec);
			}
			error = "true";
		} catch (Exception e) {
			e.printStackTrace();
			error = "Exception";
		}
		
		return error;
	}
	
	/**
	 * Parses search hotwords into ThemeMeta entries; all five keys are required for each entry.
	 */
	public String parseHotwords(String content) {
		String error = null;
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.getBoolean("result")) {
				error = obj.getString("error");
				return error;
			}
			
			JSONArray arr = obj.getJSONArray("hotwords");
			if (arr != null && arr.length() > 0) {
				for (int i = 0; i < arr.length(); i ++) {
					JSONObject o = arr.getJSONObject(i);
					ThemeMeta info = new ThemeMeta();
					info.mtype = o.getInt("mtype");
					info.cpId = o.getString("cpid");
					info.weight = o.getInt("weight");
					info.choice = o.getInt("choice");
					info.hotword = o.getString("hotword");
					ThemeDataStore.getInstance().addThemeMeta(info, true);
				}
			}
			
			error = "true";
		} catch (Exception e) {
			e.printStackTrace();
			error = "Exception";
		}
		
		return error;
	}
	
	/**
	 * Returns "true" or "false" from the charged flag; the charge argument is not read.
	 */
	public String parseChargeResult(String content, boolean charge) {
		String error = null;
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.getBoolean("result")) {
				error = obj.getString("error");
				return error;
			}
			
			error = obj.getBoolean("charged") ? "true" : "false";
		} catch (Exception e) {
			e.printStackTrace();
			error = "Exception";
		}
		
		return error;
	}
	
	/**
	 * Returns the order number on success and the server error text when result is false, both as
	 * plain strings; any exception returns null.
	 */
	public String parseOrderNo(String content) {
		String error = null;
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.getBoolean("result")) {
				error = obj.getString("error");
			} else {
				error = obj.getString("orderno");
			}
		} catch (Exception e) {
			e.printStackTrace();
			error = null;
		}
		
		return error;
	}
	
	/**
	 * Fills summary from the app upgrade reply when the server version is newer. Returns "true",
	 * the server error, the already-newest string, or the network-failure string after any
	 * exception.
	 */
	public String parseUpgrade(String content, ThemeSummary summary) {
		String error = null;
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.getBoolean("result")) {
				error = obj.getString("error");
				return error;
			}
			
			JSONObject upgrade = obj.getJSONObject("app");
			// Example: a server vercode of 120 against an installed 120 gives the already-newest
			// text. 121 continues unless the installed version name ends with _beta, and such a
			// build always reports already newest.
			if (upgrade.getInt("vercode") <= StoreApplication.getVersionCode() || StoreApplication.getVersionName().endsWith("_beta")) {
				error = StoreApplication.getContext().getString(R.string.already_newest);
				return error;
			}
			
			// Fields are filled by position: cpid goes into title, icon into summary and
			// insert_time into category; later, url goes into date, vercode into version and
			// version into localPath.
			summary.title = upgrade.getString("cpid");
			summary.summary = upgrade.getString("icon");
			summary.category = upgrade.getString("insert_time");
			// Reset to null first. The fallback has no final default, so author can end null,
			// empty, or holding the text null from the last key tried. thumbUrl and packageName
			// below follow the same rule.
			summary.author = null;
			try {
				summary.author = upgrade.getString("locname");
				if (summary.author == null || "".equals(summary.author) || "null".equals(summary.author)) {
					throw new JSONException("");
				}
			} catch (JSONException e) {
				if (DeviceUtils.isChineseLocale()) {
					try {
						summary.author = upgrade.getString("name");
						if (summary.author == null || "".equals(summary.author) || "null".equals(summary.author)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
					}
				} else {
					try {
						summary.author = upgrade.getString("enname");
						if (summary.author == null || "".equals(summary.author) || "null".equals(summary.author)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
					}
				}
			}
			summary.thumbUrl = null;
			try {
				summary.thumbUrl = upgrade.getString("locnote");
				if (summary.thumbUrl == null || "".equals(summary.thumbUrl) || "null".equals(summary.thumbUrl)) {
					throw new JSONException("");
				}
			} catch (JSONException e) {
				if (DeviceUtils.isChineseLocale()) {
					try {
						summary.thumbUrl = upgrade.getString("note");
						if (summary.thumbUrl == null || "".equals(summary.thumbUrl) || "null".equals(summary.thumbUrl)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
					}
				} else {
					try {
						summary.thumbUrl = upgrade.getString("ennote");
						if (summary.thumbUrl == null || "".equals(summary.thumbUrl) || "null".equals(summary.thumbUrl)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
					}
				}
			}
			summary.packageName = null;
			try {
				summary.packageName = upgrade.getString("locupgrade");
				if (summary.packageName == null || "".equals(summary.packageName) || "null".equals(summary.packageName)) {
					throw new JSONException("");
				}
			} catch (JSONException e) {
				if (DeviceUtils.isChineseLocale()) {
					try {
						summary.packageName = upgrade.getString("upgrade");
						if (summary.packageName == null || "".equals(summary.packageName) || "null".equals(summary.packageName)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
					}
				} else {
					try {
						summary.packageName = upgrade.getString("enupgrade");
						if (summary.packageName == null || "".equals(summary.packageName) || "null".equals(summary.packageName)) {
							throw new JSONException("");
						}
					} catch (JSONException exp) {
					}
				}
			}
			summary.date = upgrade.getString("url");
			summary.version = upgrade.getInt("vercode");
			summary.localPath = upgrade.getString("version");
			error = "true";
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure, including a reply that is not JSON, reports the network-failure
			// string rather than "Exception".
			error = StoreApplication.getContext().getString(R.string.network_fail);
		}
		
		return error;
	}
	
	/**
	 * Parses home blocks into WallpaperItem objects. The wallpaper list is cleared before parsing,
	 * so a false result leaves it empty and a failure leaves only the blocks read so far.
	 */
	public String parseBlocks(String content) {
		ThemeDataStore.getInstance().clearWallpaperList();
		String error = null;
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.getBoolean("result")) {
				error = obj.getString("error");
				return error;
			} 
			
			JSONArray arr = obj.getJSONArray("blocks");
			for (int i = 0; i < arr.length(); i ++) {
				JSONObject o = arr.getJSONObject(i);
				WallpaperItem item = new WallpaperItem();
				item.imageUrl = o.getString("img");
				// weight goes to caption, type to linkUrl and url to source, all as strings;
				// headline prefers loc_title over title.
				item.caption = o.getString("weight");
				item.linkUrl = o.getString("type");
				item.source = o.getString("url");
				try {
					item.headline = o.getString("loc_title");
					if (item.headline == null || "".equals(item.headline) || "null".equals(item.headline)) {
						throw new JSONException("");
					}
				} catch (JSONException e) {
					item.headline = o.getString("title");
				}
				ThemeDataStore.getInstance().addWallpaper(item, true);
			}
			error = "true";
		} catch (Exception e) {
			e.printStackTrace();
			error = "Exception";
		}
		
		return error;
	}
	
	/**
	 * Parses modal entries into OnlineItem objects, scaling their positions to the screen; earlier
	 * entries in the store are not cleared.
	 */
	public String parseModal(String content) {
		String error = null;
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.getBoolean("result")) {
				error = obj.getString("error");
				return error;
			} 
			
			JSONArray arr = obj.getJSONArray("modal");
			for (int i = 0; i < arr.length(); i ++) {
				JSONObject o = arr.getJSONObject(i);
				OnlineItem info = new OnlineItem();
				info.coverUrl = o.getString("img");
				// Positions are scaled from a width of 720 to the screen width in long arithmetic,
				// and the division truncates. Example: pos_x 360 on a 1080-wide screen gives
				// 360*1080/720 = 540.
				info.startTime = (o.getLong("pos_x") * StoreApplication.getScreenWidth() / 720l);
				info.endTime = (o.getLong("pos_y") * StoreApplication.getScreenWidth() / 720l);
				info.tagLine = o.getString("type");
				info.shareUrl = o.getString("url");
				try {
					// The title, preferring loc_title, is stored in onlineUrl, while type goes to
					// tagLine and url to shareUrl.
					info.onlineUrl = o.getString("loc_title");
					if (info.onlineUrl == null || "".equals(info.onlineUrl) || "null".equals(info.onlineUrl)) {
						throw new JSONException("");
					}
				} catch (JSONException e) {
					info.onlineUrl = o.getString("title");
				}
				ThemeDataStore.getInstance().addOnlineItem(info, true);
			}
			error = "true";
		} catch (Exception e) {
			e.printStackTrace();
			error = "Exception";
		}
		
		return error;
	}
}
