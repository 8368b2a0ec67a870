/*
 * Keeps the app's theme catalogue in memory as one shared store, created through getInstance.
 * Items of each kind sit in SparseArrays of lists keyed by an int data code, alongside plain lists
 * for metas, info entries, wallpapers and online items, a bitmap cache keyed by title, and two int
 * lookup tables. Mutators take the class lock, change one list and then call notifyListeners with
 * the code of that list, so every registered ChangeListener can refresh. The postAdd methods move
 * batch inserts onto the main thread through a Handler and notify once per batch. The mark methods
 * and setStateFlags rewrite the progress field of every stored item sharing a themeId across all
 * lists of a kind, and markRead also writes an "isnew" value of "0" through ThemeDatabase.
 */
package com.quadetia.themestore.model;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.database.ThemeDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Every collection field is created once in the constructor and never reassigned. Getters
 * therefore hand out the live lists, and a caller that edits one directly skips both the class
 * lock and the change notifications.
 */
public class ThemeDataStore implements Serializable {
	
	private static final long serialVersionUID = -5162522602640022852L;

	/**
	 * These two values sit just below Integer.MAX_VALUE, so they cannot collide with any of the
	 * banded codes declared below.
	 */
	public static final int CODE_MAX_MINUS_1 = Integer.MAX_VALUE - 1;
	public static final int CODE_MAX_MINUS_2 = Integer.MAX_VALUE - 2;
	
	/**
	 * CODE_10 to CODE_50 are the fixed notification codes of the flat lists: 10 for metas, 20 for
	 * info lite, 30 for info extra, 40 for wallpapers and 50 for online items.
	 */
	public static final int CODE_10 = 10;
	public static final int CODE_20 = 20;
	public static final int CODE_30 = 30;
	public static final int CODE_40 = 40;
	public static final int CODE_50 = 50;
	
	/**
	 * Of this band, only CODE_100 is read in this class: postAddThemeSets runs markHidden on each
	 * incoming item when its target data code equals it.
	 */
	public static final int CODE_100 = 100;
	public static final int CODE_200 = 200;
	public static final int CODE_300 = 300;
	public static final int CODE_400 = 400;
	public static final int CODE_500 = 500;
	public static final int CODE_600 = 600;
	public static final int CODE_700 = 700;
	public static final int CODE_800 = 800;
	
	public static final int CODE_999 = 999;
	
	/**
	 * CODE_1100 plays the same part for postAddThemeStatuses.
	 */
	public static final int CODE_1100 = 1100;
	public static final int CODE_1200 = 1200;
	public static final int CODE_1300 = 1300;
	public static final int CODE_1400 = 1400;
	public static final int CODE_1500 = 1500;
	public static final int CODE_1600 = 1600;
	public static final int CODE_1700 = 1700;
	public static final int CODE_1800 = 1800;
	
	public static final int CODE_1999 = 1999;
	
	public static final int CODE_2000 = 2000;
	public static final int CODE_2100 = 2100;
	public static final int CODE_2200 = 2200;
	public static final int CODE_2300 = 2300;
	public static final int CODE_2400 = 2400;
	public static final int CODE_2500 = 2500;
	/**
	 * CODE_2500_A has the same value as CODE_2500, so both names address the same list and the
	 * same notification.
	 */
	public static final int CODE_2500_A = CODE_2500;
	
	public static final int CODE_3000 = 3000;
	public static final int CODE_3100 = 3100;
	public static final int CODE_3200 = 3200;
	public static final int CODE_3210 = 3210;
	public static final int CODE_3250 = 3250;
	public static final int CODE_3300 = 3300;
	public static final int CODE_3400 = 3400;
	public static final int CODE_3500 = 3500;
	
	/**
	 * CODE_5100 triggers markHidden in postAddOnlineThemeSets.
	 */
	public static final int CODE_5100 = 5100;
	public static final int CODE_5200 = 5200;
	public static final int CODE_5300 = 5300;
	public static final int CODE_5400 = 5400;
	public static final int CODE_5500 = 5500;
	public static final int CODE_5600 = 5600;
	public static final int CODE_5700 = 5700;
	public static final int CODE_5800 = 5800;
	
	public static final int CODE_5999 = 5999;
	
	/**
	 * CODE_6100 triggers markHidden in postAddLocalThemeSets.
	 */
	public static final int CODE_6100 = 6100;
	public static final int CODE_6200 = 6200;
	public static final int CODE_6300 = 6300;
	public static final int CODE_6400 = 6400;
	public static final int CODE_6500 = 6500;
	public static final int CODE_6600 = 6600;
	public static final int CODE_6700 = 6700;
	public static final int CODE_6800 = 6800;
	
	public static final int CODE_6999 = 6999;
	
	/**
	 * CODE_7100 triggers markHidden in postAddLocalItems.
	 */
	public static final int CODE_7100 = 7100;
	public static final int CODE_7200 = 7200;
	public static final int CODE_7300 = 7300;
	public static final int CODE_7400 = 7400;
	public static final int CODE_7500 = 7500;
	public static final int CODE_7600 = 7600;
	public static final int CODE_7700 = 7700;
	public static final int CODE_7800 = 7800;
	
	public static final int CODE_7999 = 7999;
	
	/**
	 * CODE_8100 triggers markHidden in postAddThemeResources.
	 */
	public static final int CODE_8100 = 8100;
	public static final int CODE_8200 = 8200;
	public static final int CODE_8300 = 8300;
	public static final int CODE_8400 = 8400;
	public static final int CODE_8500 = 8500;
	public static final int CODE_8600 = 8600;
	public static final int CODE_8700 = 8700;
	public static final int CODE_8800 = 8800;
	
	public static final int CODE_8999 = 8999;
	
	/**
	 * The field is volatile so that the unlocked first check in getInstance never sees a reference
	 * to a store whose constructor has not finished.
	 */
	private static volatile ThemeDataStore instance = null;
	
	/**
	 * Bound to the main looper, so every Runnable posted by the postAdd methods runs on the main
	 * thread, whichever thread posted it.
	 */
	private Handler mainHandler = null;

	/**
	 * The same theme may be stored under several data codes at once. This is why the mark methods
	 * walk every key of a kind rather than a single list.
	 */
	private SparseArray<ArrayList<ThemeSet>> themeSetLists = null;
	private SparseArray<ArrayList<ThemeStatus>> themeStatusLists = null;
	private SparseArray<ArrayList<OnlineThemeSet>> onlineThemeSetLists = null;
	private SparseArray<ArrayList<LocalThemeSet>> localThemeSetLists = null;
	private SparseArray<ArrayList<LocalItem>> localItemLists = null;
	private SparseArray<ArrayList<ThemeResource>> themeResourceLists = null;
	private SparseArray<ArrayList<ThemeRecord>> recordLists = null;
	private SparseArray<ArrayList<BannerItem>> bannerLists = null;
	
	private ArrayList<ThemeInfoLite> themeInfoLiteList = null;
	private ArrayList<ThemeInfoExtra> themeInfoExtraList = null;
	
	private ArrayList<ThemeMeta> themeMetaList = null;
	private ArrayList<WallpaperItem> wallpaperList = null;
	
	private ArrayList<OnlineItem> onlineItemList = null;
	
	/**
	 * Bitmaps are kept here by title instead of on the ThemeInfoExtra objects themselves. Removing
	 * or clearing extras therefore leaves their images cached.
	 */
	private HashMap<String, ImagePair> imageCache = null;
	
	private ArrayList<ChangeListener> listeners = null; // 数据改变监听
	
	/**
	 * Both tables default to 0: their getters store a 0 under a missing key before returning it.
	 */
	private HashMap<Integer, Integer> intValues = null;
	private HashMap<String, Integer> stringValues = null;
	
	public boolean loaded = false;
	public boolean refreshing = false;
	public boolean paused = false;
	public boolean ready = false;
	
	private Location location = null;
	private Address address = null;
	
	/**
	 * Being a non-static inner class, each pair holds a reference to the store that created it.
	 * Either bitmap stays null until a non-null one is supplied.
	 */
	public class ImagePair {
		public Bitmap icon;
		public Bitmap thumbnail;
	}

	/**
	 * The lint suppression covers the HashMap<Integer, Integer> field. The constructor is private
	 * so that getInstance is the only way in. Handler is given Looper.getMainLooper explicitly, so
	 * construction works on threads that have no looper of their own.
	 */
	@SuppressLint("UseSparseArrays")
	private ThemeDataStore() {
		themeSetLists = new SparseArray<ArrayList<ThemeSet>>();
		themeStatusLists = new SparseArray<ArrayList<ThemeStatus>>();
		onlineThemeSetLists = new SparseArray<ArrayList<OnlineThemeSet>>();
		localThemeSetLists = new SparseArray<ArrayList<LocalThemeSet>>();
		localItemLists = new SparseArray<ArrayList<LocalItem>>();
		themeResourceLists = new SparseArray<ArrayList<ThemeResource>>();
		recordLists = new SparseArray<ArrayList<ThemeRecord>>();
		bannerLists = new SparseArray<ArrayList<BannerItem>>();

		themeInfoLiteList = new ArrayList<ThemeInfoLite>();
		themeInfoExtraList = new ArrayList<ThemeInfoExtra>();
		
		themeMetaList = new ArrayList<ThemeMeta>();
		wallpaperList = new ArrayList<WallpaperItem>();
		
		onlineItemList = new ArrayList<OnlineItem>();
		
		imageCache = new HashMap<String, ImagePair>();
		
		listeners = new ArrayList<ChangeListener>();
		intValues = new HashMap<Integer, Integer>();
		stringValues = new HashMap<String, Integer>();
		
		mainHandler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Double-checked locking: once the store exists, the outer check avoids the lock entirely. The
	 * inner check stops two threads that both passed the outer check from each building a store.
	 */
	public static ThemeDataStore getInstance() {
		if (instance == null) {
			synchronized (ThemeDataStore.class) {
				if (instance == null) {
					instance = new ThemeDataStore();
				}
			}
		}
		return instance;
	}
	

	/**
	 * The code received is either one of the flat-list codes (10 to 50) or the data code of the
	 * keyed list that changed.
	 */
	public interface ChangeListener {
		public void onChanged(final int code);
	}
	
	/**
	 * Listeners run synchronously on the calling thread, often while the class lock is held; the
	 * lock is reentrant, so a listener may call the store's locked methods. Each listener's
	 * exception is caught so the rest still hear the code. The loop rereads size on every pass: a
	 * listener added during dispatch is called in the same round, and one removed shifts later
	 * entries down by one.
	 */
	private void notifyListeners(int code) {
		for (int i = 0; i < listeners.size(); i ++) {
			try {
				ChangeListener listener = listeners.get(i);
				if (listener != null) listener.onChanged(code);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Null items are ignored and duplicates are kept. With update false the add is silent, and
	 * listeners only learn of it at the next call that sends CODE_20.
	 */
	public void addThemeInfoLite(ThemeInfoLite item, boolean update) {
		synchronized (ThemeDataStore.class) {
			if (item != null) {
				themeInfoLiteList.add(item);
				if (update) notifyListeners(CODE_20);
			}
		}
	}
	
	/**
	 * Returns the live list without taking the lock.
	 */
	public ArrayList<ThemeInfoLite> getThemeInfoLiteList() {
		return themeInfoLiteList;
	}
	
	/**
	 * Sends CODE_20 even when the list was already empty.
	 */
	public void clearThemeInfoLiteList() {
		synchronized (ThemeDataStore.class) {
			themeInfoLiteList.clear();
			notifyListeners(CODE_20);
		}
	}
	
	/**
	 * Works like addThemeInfoLite but sends CODE_30. Images are stored separately through
	 * setThemeInfoExtraImages.
	 */
	public void addThemeInfoExtra(ThemeInfoExtra item, boolean update) {
		synchronized (ThemeDataStore.class) {
			if (item != null) {
				themeInfoExtraList.add(item);
				if (update) notifyListeners(CODE_30);
			}
		}
	}
	
	/**
	 * Sends no notification, so views have to reread images themselves after calling this.
	 */
	public void setThemeInfoExtraImages(ThemeInfoExtra item, Bitmap icon, Bitmap thumb) {
		synchronized (ThemeDataStore.class) {
			if (item != null) {
				// Images are keyed by title only, so a pair stored here is returned for any later
				// item with the same title.
				ImagePair pair = imageCache.get(item.title);
				// Images merge per title: a null icon or thumb keeps the bitmap stored earlier. The
				// pair is created on first use.
				if (pair == null) pair = new ImagePair();
				if (icon != null) pair.icon = icon;
				if (thumb != null) pair.thumbnail = thumb;
				// The put is what stores a newly created pair; for an existing pair it simply
				// replaces the entry with the same object.
				imageCache.put(item.title, pair);
			}
		}
	}
	
	/**
	 * Live list, read without the lock.
	 */
	public ArrayList<ThemeInfoExtra> getThemeInfoExtraList() {
		return themeInfoExtraList;
	}
	
	public ImagePair getThemeInfoExtraImages(ThemeInfoExtra item) {
		// Returns null when no image was set for this title. The item must be non-null.
		return imageCache.get(item.title);
	}
	
	public void removeThemeInfoExtra(ThemeInfoExtra item) {
		synchronized (ThemeDataStore.class) {
			// Only the first extra with the same title is removed, and no notification is sent,
			// unlike clearThemeInfoExtraList.
			if ((item != null) && (themeInfoExtraList.size() != 0)) {
				int index = -1;
				for (int i = 0; i < themeInfoExtraList.size(); i ++) {
					// Every stored extra must have a non-null title, because equals is called on
					// it.
					if (themeInfoExtraList.get(i).title.equals(item.title)) {
						index = i;
						break;
					}
				}
				// 未找到时不删除
				if (index >= 0) themeInfoExtraList.remove(index);
			}
		}
	}
	
	/**
	 * Leaves imageCache untouched, so images for the removed titles remain available by title.
	 */
	public void clearThemeInfoExtraList() {
		synchronized (ThemeDataStore.class) {
			themeInfoExtraList.clear();
			notifyListeners(CODE_30);
		}
	}
	
	/**
	 * Sends CODE_10 only when update is true; duplicates are kept.
	 */
	public void addThemeMeta(ThemeMeta item, boolean update) {
		synchronized (ThemeDataStore.class) {
			if (item != null) {
				themeMetaList.add(item);
				if (update) notifyListeners(CODE_10);
			}
		}
	}
	
	public ArrayList<ThemeMeta> getThemeMetaList() {
		return themeMetaList;
	}
	
	public void clearThemeMetaList() {
		synchronized (ThemeDataStore.class) {
			themeMetaList.clear();
			notifyListeners(CODE_10);
		}
	}
	
	/**
	 * Duplicate detection relies on WallpaperItem.equals. Listeners still get CODE_40 when update
	 * is true, even if the item was already present and nothing was added.
	 */
	public void addWallpaper(WallpaperItem item, boolean update) {
		synchronized (ThemeDataStore.class) {
			if (item != null) {
				if (wallpaperList.contains(item) == false) wallpaperList.add(item);
				if (update) notifyListeners(CODE_40);
			}
		}
	}
	
	public ArrayList<WallpaperItem> getWallpaperList() {
		return wallpaperList;
	}
	
	public void clearWallpaperList() {
		synchronized (ThemeDataStore.class) {
			wallpaperList.clear();
			notifyListeners(CODE_40);
		}
	}
	
	/**
	 * No duplicate check, unlike addWallpaper; sends CODE_50 when update is true.
	 */
	public void addOnlineItem(OnlineItem item, boolean update) {
		synchronized (ThemeDataStore.class) {
			if (item != null) {
				onlineItemList.add(item);
				if (update) notifyListeners(CODE_50);
			}
		}
	}
	
	/**
	 * Live list, read without the lock.
	 */
	public ArrayList<OnlineItem> getOnlineItemList() {
		return onlineItemList;
	}
	
	/**
	 * Sends CODE_50 even on an already empty list.
	 */
	public void clearOnlineItemList() {
		synchronized (ThemeDataStore.class) {
			onlineItemList.clear();
			notifyListeners(CODE_50);
		}
	}
	
	// 将各列表中同一主题的项的状态设为 8
	public void markHidden(ResourceItem item) {
		// Dispatches on the exact runtime class, so an instance of a subclass matches no branch
		// and nothing changes. Only lists of the same kind as the item are touched, and no lock is
		// taken. Every data code of that kind is notified even if it held no match. Example: a
		// ThemeSet "a" stored under codes 100 and 200 gets progress 8 in both lists, and listeners
		// receive 100, then 200, because SparseArray keys are kept in ascending order.
		if (item.getClass().equals(ThemeSet.class)) {
			for (int i = 0; i < themeSetLists.size(); i ++) {
				int datacode = themeSetLists.keyAt(i);
				ArrayList<ThemeSet> items = themeSetLists.get(datacode);
				for (int j = 0; j < items.size(); j ++) {
					// The item and every stored item must have a non-null themeId, since equals is
					// called on both sides here.
					if (items.get(j).themeId.equals(item.themeId)) {
						items.get(j).progress = 8;
					}
				}
				notifyListeners(datacode);
			}
		} else if (item.getClass().equals(ThemeStatus.class)) {
			for (int i = 0; i < themeStatusLists.size(); i ++) {
				int datacode = themeStatusLists.keyAt(i);
				ArrayList<ThemeStatus> items = themeStatusLists.get(datacode);
				for (int j = 0; j < items.size(); j ++) {
					if (items.get(j).themeId.equals(item.themeId)) {
						items.get(j).progress = 8;
					}
				}
				notifyListeners(datacode);
			}
		} else if (item.getClass().equals(OnlineThemeSet.class)) {
			for (int i = 0; i < onlineThemeSetLists.size(); i ++) {
				int datacode = onlineThemeSetLists.keyAt(i);
				ArrayList<OnlineThemeSet> items = onlineThemeSetLists.get(datacode);
				for (int j = 0; j < items.size(); j ++) {
					if (items.get(j).themeId.equals(item.themeId)) {
						items.get(j).progress = 8;
					}
				}
				notifyListeners(datacode);
			}
		} else if (item.getClass().equals(LocalThemeSet.class)) {
			for (int i = 0; i < localThemeSetLists.size(); i ++) {
				int datacode = localThemeSetLists.keyAt(i);
				ArrayList<LocalThemeSet> items = localThemeSetLists.get(datacode);
				for (int j = 0; j < items.size(); j ++) {
					if (items.get(j).themeId.equals(item.themeId)) {
						items.get(j).progress = 8;
					}
				}
				notifyListeners(datacode);
			}
		} else if (item.getClass().equals(LocalItem.class)) {
			for (int i = 0; i < localItemLists.size(); i ++) {
				int datacode = localItemLists.keyAt(i);
				ArrayList<LocalItem> items = localItemLists.get(datacode);
				for (int j = 0; j < items.size(); j ++) {
					if (items.get(j).themeId.equals(item.themeId)) {
						items.get(j).progress = 8;
					}
				}
				notifyListeners(datacode);
			}
		} else if (item.getClass().equals(ThemeResource.class)) {
			for (int i = 0; i < themeResourceLists.size(); i ++) {
				int datacode = themeResourceLists.keyAt(i);
				ArrayList<ThemeResource> items = themeResourceLists.get(datacode);
				for (int j = 0; j < items.size(); j ++) {
					if (items.get(j).themeId.equals(item.themeId)) {
						items.get(j).progress = 8;
					}
				}
				notifyListeners(datacode);
			}
		}
	}
	
	// 同一主题的项设为 16，其余状态为 16 的项改回 8
	public void markPending(ResourceItem item) {
		// A ThemeSet reaches three kinds (ThemeSet, OnlineThemeSet and LocalThemeSet lists), while
		// every other kind touches only its own lists. Within each list scanned, progress 16 ends
		// up only on items sharing the themeId; any other item at 16 drops to 8, and items at
		// other values are left alone. Example: A at 16, B at 0 and the target C give C 16, A 8
		// and B still 0.
		if (item.getClass().equals(ThemeSet.class)) {
			for (int i = 0; i < themeSetLists.size(); i ++) {
				int datacode = themeSetLists.keyAt(i);
				ArrayList<ThemeSet> items = themeSetLists.get(datacode);
				for (int j = 0; j < items.size(); j ++) {
					if (items.get(j).themeId.equals(item.themeId)) {
						items.get(j).progress = 16;
					} else if (items.get(j).progress == 16) {
						items.get(j).progress = 8;
					}
				}
				notifyListeners(datacode);
			}
			// The ThemeSet's themeId is also matched against online and local theme sets, so the
			// same theme marked as ThemeSet becomes 16 in those lists too.
			for (int i = 0; i < onlineThemeSetLists.size(); i ++) {
				int datacode = onlineThemeSetLists.keyAt(i);
				ArrayList<OnlineThemeSet> items = onlineThemeSetLists.get(datacode);
				for (int j = 0; j < items.size(); j ++) {
					if (items.get(j).themeId.equals(item.themeId)) {
						items.get(j).progress = 16;
					} else if (items.get(j).progress == 16) {
						items.get(j).progress = 8;
					}
				}
				notifyListeners(datacode);
			}
			for (int i = 0; i < localThemeSetLists.size(); i ++) {
				int datacode = localThemeSetLists.keyAt(i);
				ArrayList<LocalThemeSet> items = localThemeSetLists.get(datacode);
				for (int j = 0; j < items.size(); j ++) {
					if (items.get(j).themeId.equals(item.themeId)) {
						items.get(j).progress = 16;
					} else if (items.get(j).progress == 16) {
						items.get(j).progress = 8;
					}
				}
				notifyListeners(datacode);
			}
		} else if (item.getClass().equals(OnlineThemeSet.class)) {
			for (int i = 0; i < onlineThemeSetLists.size(); i ++) {
				int datacode = onlineThemeSetLists.keyAt(i);
				ArrayList<OnlineThemeSet> items = onlineThemeSetLists.get(datacode);
				for (int j = 0; j < items.size(); j ++) {
					if (items.get(j).themeId.equals(item.themeId)) {
						items.get(j).progress = 16;
					} else if (items.get(j).progress == 16) {
						items.get(j).progress = 8;
					}
				}
				notifyListeners(datacode);
			}
		} else if (item.getClass().equals(LocalThemeSet.class)) {
			for (int i = 0; i < localThemeSetLists.size(); i ++) {
				int datacode = localThemeSetLists.keyAt(i);
				ArrayList<LocalThemeSet> items = localThemeSetLists.get(datacode);
				for (int j = 0; j < items.size(); j ++) {
					if (items.get(j).themeId.equals(item.themeId)) {
						items.get(j).progress = 16;
					} else if (items.get(j).progress == 16) {
						items.get(j).progress = 8;
					}
				}
				notifyListeners(datacode);
			}
		} else if (item.getClass().equals(LocalItem.class)) {
			for (int i = 0; i < localItemLists.size(); i ++) {
				int datacode = localItemLists.keyAt(i);
				ArrayList<LocalItem> items = localItemLists.get(datacode);
				for (int j = 0; j < items.size(); j ++) {
					if (items.get(j).themeId.equals(item.themeId)) {
						items.get(j).progress = 16;
					} else if (items.get(j).progress == 16) {
						items.get(j).progress = 8;
					}
				}
				notifyListeners(datacode);
			}
		} else if (item.getClass().equals(ThemeResource.class)) {
			for (int i = 0; i < themeResourceLists.size(); i ++) {
				int datacode = themeResourceLists.keyAt(i);
				ArrayList<ThemeResource> items = themeResourceLists.get(datacode);
				for (int j = 0; j < items.size(); j ++) {
					if (items.get(j).themeId.equals(item.themeId)) {
						items.get(j).progress = 16;
					} else if (items.get(j).progress == 16) {
						items.get(j).progress = 8;
					}
				}
				notifyListeners(datacode);
			}
		}
	}
	
	// 两个参数分别对应标志位 0x1 和 0x2
	public void setStateFlags(ThemeStatus item, boolean userState, boolean netState) {
		// Both flags set gives 0x3. A matching item takes the new flags and progress 16 even when
		// both booleans are false and flags is 0.
		int flags = 0;
		if (userState) flags |= 0x1;
		if (netState) flags |= 0x2;
		for (int i = 0; i < themeStatusLists.size(); i ++) {
			int datacode = themeStatusLists.keyAt(i);
			ArrayList<ThemeStatus> items = themeStatusLists.get(datacode);
			for (int j = 0; j < items.size(); j ++) {
				if (items.get(j).themeId.equals(item.themeId)) {
					items.get(j).resultCode = flags;
					items.get(j).progress = 16;
				} else {
					// For the other items, the first check drops any item at 16 with a zero
					// resultCode to 8. The second check only sees items still at 16, so an item
					// reset by the first check is skipped.
					if ((items.get(j).progress == 16) && (items.get(j).resultCode == 0)) {
						items.get(j).progress = 8;
					}
					// Overlapping bits are toggled with XOR. Example: resultCode 3 with flags 1
					// becomes 2 and stays at 16. resultCode 1 with flags 1 becomes 0 and drops to
					// 8. With flags 3, resultCode 1 becomes 2 but drops to 8 anyway, because flags
					// equals 0x3.
					if ((items.get(j).progress == 16) && ((items.get(j).resultCode & flags) != 0)) {
						items.get(j).resultCode ^= flags;
						if ((items.get(j).resultCode == 0) || (flags == 0x3)) {
							items.get(j).progress = 8;
						}
					}
				}
			}
			// Every ThemeStatus data code is notified after its list is scanned. The method takes
			// no lock and reads only the themeId of the item passed in.
			notifyListeners(datacode);
		}
	}
	
	// 状态设为 0，并在 isNew 表中记为非新
	public void markRead(ResourceItem item) {
		// Dispatch is again on the exact class, with the same six kinds as markHidden. Every
		// matching stored item is set to 0 and triggers its own database write, so a theme stored
		// under three data codes is written three times. No lock is taken here, but the remove
		// methods call this while holding the class lock.
		if (item.getClass().equals(ThemeSet.class)) {
			for (int i = 0; i < themeSetLists.size(); i ++) {
				int datacode = themeSetLists.keyAt(i);
				ArrayList<ThemeSet> items = themeSetLists.get(datacode);
				for (int j = 0; j < items.size(); j ++) {
					if (items.get(j).themeId.equals(item.themeId)) {
						items.get(j).progress = 0;
						ThemeDatabase tdb = new ThemeDatabase(StoreApplication.getContext(), "isNew");
						// The selection uid=? with the themeId as its argument finds any existing
						// row for this theme; its count chooses between insert and update.
						Cursor cursor = tdb.query(null, "uid=?", new String[] { item.themeId }, null);
						ContentValues values = new ContentValues();
						values.put("uid", item.themeId);
						values.put("isnew", "0");
						// With no row yet, a new row is inserted. Otherwise the existing rows are
						// updated to "0", so calling again for the same uid updates in place
						// instead of adding rows.
						if (cursor.getCount() == 0) tdb.insert(values);
						else tdb.update(values, "uid=?", new String[] { item.themeId });
						// The cursor is closed before its database, and both are closed inside the
						// loop because a fresh database object is opened for every match.
						cursor.close();
						tdb.close();
					}
				}
				// Each data code is notified after its list is scanned, whether or not anything
				// matched.
				notifyListeners(datacode);
			}
		} else if (item.getClass().equals(ThemeStatus.class)) {
			for (int i = 0; i < themeStatusLists.size(); i ++) {
				int datacode = themeStatusLists.keyAt(i);
				ArrayList<ThemeStatus> items = themeStatusLists.get(datacode);
				for (int j = 0; j < items.size(); j ++) {
					if (items.get(j).themeId.equals(item.themeId)) {
						items.get(j).progress = 0;
						ThemeDatabase tdb = new ThemeDatabase(StoreApplication.getContext(), "isNew");
						Cursor cursor = tdb.query(null, "uid=?", new String[] { item.themeId }, null);
						ContentValues values = new ContentValues();
						values.put("uid", item.themeId);
						values.put("isnew", "0");
						if (cursor.getCount() == 0) tdb.insert(values);
						else tdb.update(values, "uid=?", new String[] { item.themeId });
						cursor.close();
						tdb.close();
					}
				}
				notifyListeners(datacode);
			}
		} else if (item.getClass().equals(OnlineThemeSet.class)) {
			for (int i = 0; i < onlineThemeSetLists.size(); i ++) {
				int datacode = onlineThemeSetLists.keyAt(i);
				ArrayList<OnlineThemeSet> items = onlineThemeSetLists.get(datacode);
				for (int j = 0; j < items.size(); j ++) {
					if (items.get(j).themeId.equals(item.themeId)) {
						items.get(j).progress = 0;
						ThemeDatabase tdb = new ThemeDatabase(StoreApplication.getContext(), "isNew");
						Cursor cursor = tdb.query(null, "uid=?", new String[] { item.themeId }, null);
						ContentValues values = new ContentValues();
						values.put("uid", item.themeId);
						values.put("isnew", "0");
						if (cursor.getCount() == 0) tdb.insert(values);
						else tdb.update(values, "uid=?", new String[] { item.themeId });
						cursor.close();
						tdb.close();
					}
				}
				notifyListeners(datacode);
			}
		} else if (item.getClass().equals(LocalThemeSet.class)) {
			for (int i = 0; i < localThemeSetLists.size(); i ++) {
				int datacode = localThemeSetLists.keyAt(i);
				ArrayList<LocalThemeSet> items = localThemeSetLists.get(datacode);
				for (int j = 0; j < items.size(); j ++) {
					if (items.get(j).themeId.equals(item.themeId)) {
						items.get(j).progress = 0;
						ThemeDatabase tdb = new ThemeDatabase(StoreApplication.getContext(), "isNew");
						Cursor cursor = tdb.query(null, "uid=?", new String[] { item.themeId }, null);
						ContentValues values = new ContentValues();
						values.put("uid", item.themeId);
						values.put("isnew", "0");
						if (cursor.getCount() == 0) tdb.insert(values);
						else tdb.update(values, "uid=?", new String[] { item.themeId });
						cursor.close();
						tdb.close();
					}
				}
				notifyListeners(datacode);
			}
		} else if (item.getClass().equals(LocalItem.class)) {
			for (int i = 0; i < localItemLists.size(); i ++) {
				int datacode = localItemLists.keyAt(i);
				ArrayList<LocalItem> items = localItemLists.get(datacode);
				for (int j = 0; j < items.size(); j ++) {
					if (items.get(j).themeId.equals(item.themeId)) {
						items.get(j).progress = 0;
						ThemeDatabase tdb = new ThemeDatabase(StoreApplication.getContext(), "isNew");
						Cursor cursor = tdb.query(null, "uid=?", new String[] { item.themeId }, null);
						ContentValues values = new ContentValues();
						values.put("uid", item.themeId);
						values.put("isnew", "0");
						if (cursor.getCount() == 0) tdb.insert(values);
						else tdb.update(values, "uid=?", new String[] { item.themeId });
						cursor.close();
						tdb.close();
					}
				}
				notifyListeners(datacode);
			}
		} else if (item.getClass().equals(ThemeResource.class)) {
			for (int i = 0; i < themeResourceLists.size(); i ++) {
				int datacode = themeResourceLists.keyAt(i);
				ArrayList<ThemeResource> items = themeResourceLists.get(datacode);
				for (int j = 0; j < items.size(); j ++) {
					if (items.get(j).themeId.equals(item.themeId)) {
						items.get(j).progress = 0;
						ThemeDatabase tdb = new ThemeDatabase(StoreApplication.getContext(), "isNew");
						Cursor cursor = tdb.query(null, "uid=?", new String[] { item.themeId }, null);
						ContentValues values = new ContentValues();
						values.put("uid", item.themeId);
						values.put("isnew", "0");
						if (cursor.getCount() == 0) tdb.insert(values);
						else tdb.update(values, "uid=?", new String[] { item.themeId });
						cursor.close();
						tdb.close();
					}
				}
				notifyListeners(datacode);
			}
		}
	}
	
	public void markReadIfVisible(ResourceItem item) {
		// Only the progress of the passed object is checked, not that of the copies in the lists.
		// Example: an item at 8 or 16 returns here untouched, while one at 0 goes on to markRead,
		// which also writes the database.
		if ((item.progress == 8) || (item.progress == 16)) return;
		markRead(item);
	}

	/**
	 * themeId falls back to backupPath. If both are null, nothing is stored and null is returned;
	 * this is the only insert in the class that refuses items without an id. The return value is
	 * the id in use, even when the item was a duplicate and was skipped.
	 */
	private String insertThemeSet(int datacode, ThemeSet item, boolean update) {
		synchronized (ThemeDataStore.class) {
			if (item == null) return null;
			if (item.themeId == null) item.themeId = item.backupPath;
			if (item.themeId == null) return null;
			
			// A list is created the first time a data code is used, so a getter for that code
			// returns null until then.
			ArrayList<ThemeSet> items = themeSetLists.get(datacode);
			if (items == null) {
				items = new ArrayList<ThemeSet>();
				themeSetLists.put(datacode, items);
			}
			
			// Duplicate detection is per data code only: the same themeId may be stored under 100
			// and 200 at once. A skipped duplicate sends no notification even when update is true.
			if (containsItem(item, items) == false) {
				items.add(item);
				
				if (update) notifyListeners(datacode);
			}
			
			return item.themeId;
		}
	}
	
	// 判断是不是真的包含在列表里
	private boolean containsItem(ThemeSet item, ArrayList<ThemeSet> items) {
		// Linear scan by themeId; insertThemeSet has already ensured the new item's id is
		// non-null. Returns false on an empty list.
		boolean exists = false;
		for (int i = 0; i < items.size(); i ++) {
			if (item.themeId.equals(items.get(i).themeId)) {
				exists = true;
				break;
			}
		}
		return exists;
	}
	
	/**
	 * Runs immediately on the caller's thread, with a notification, and discards the returned id.
	 */
	public void addThemeSet(int datacode, ThemeSet item) {
		insertThemeSet(datacode, item, true);
	}
	
	/**
	 * The insert happens later on the main thread. Changes made to the item before the Runnable
	 * runs, including to its themeId, are what get stored.
	 */
	public void postAddThemeSet(final int datacode, final ThemeSet item) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				insertThemeSet(datacode, item, true);
			}
		});
	}
	
	public ThemeSet findThemeSet(String uid) {
		// Searches data codes in ascending key order and returns the first item whose themeId
		// matches. A null or empty uid returns null at once.
		synchronized (ThemeDataStore.class) {
			ThemeSet item = null;
			if ((uid == null) || ("".equals(uid))) return item;
			for (int i = 0; i < themeSetLists.size(); i ++) {
				int dataCode = themeSetLists.keyAt(i);
				ArrayList<ThemeSet> items = themeSetLists.get(dataCode);
				if (items == null) continue;
				for (int j = 0; j < items.size(); j ++) {
					item = items.get(j);
					if (item.themeId.equals(uid)) return item;
				}
			}
			return null;
		}
	}
	
	public void removeThemeSet(int datacode, ThemeSet item) {
		// Only the list for this data code is searched, and only the first match is removed.
		// markRead then sets progress 0 on copies of the theme still stored under other data codes
		// and writes the database. Notification and return happen only on a match.
		synchronized (ThemeDataStore.class) {
			ArrayList<ThemeSet> items = themeSetLists.get(datacode);
			if (items == null) return;
			for (int i = 0; i < items.size(); i ++) {
				ThemeSet found = items.get(i);
				if (found.themeId.equals(item.themeId)) {
					// remove(Object) takes out the first element equal to found. Returning
					// straight afterwards keeps the loop from continuing over the shortened list.
					items.remove(found);
					
					markRead(found);
					
					notifyListeners(datacode);
					
					return;
				}
			}
		}
	}
	
	public void postAddThemeSets(final int datacode, final ArrayList<ThemeSet> items) {
		// Null or empty input returns without posting anything. The list is captured by reference,
		// so the caller must not change it before the main thread runs the batch.
		if ((items == null) || (items.size() == 0)) return;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (ThemeSet item : items) {
					// markHidden runs before the insert, so it changes copies of the theme already
					// stored (under every ThemeSet code) rather than the incoming object, unless
					// that same object is already stored. It also sends a notification per code
					// for each item. Example: incoming "x" while "x" sits under 200 sets that copy
					// to 8.
					if (datacode == CODE_100) {
						markHidden(item);
					}
					insertThemeSet(datacode, item, false);
				}
				// Items are inserted silently, and this single notification announces the whole
				// batch.
				notifyListeners(datacode);
			}
		});
	}
	
	public ArrayList<ThemeSet> getThemeSets(int datacode) {
		// Returns null for a data code that has never received an item. The lock covers only the
		// lookup, not later use of the list.
		synchronized (ThemeDataStore.class) {
			return themeSetLists.get(datacode);
		}
	}
	
	public void clearThemeSets(int datacode) {
		// The emptied list stays in the SparseArray, so getThemeSets returns an empty list rather
		// than null afterwards.
		synchronized (ThemeDataStore.class) {
			ArrayList<ThemeSet> items = themeSetLists.get(datacode);
			if (items == null) return;
			items.clear();
			notifyListeners(datacode);
		}
	}
	
	public void clearAllThemeSets() {
		synchronized (ThemeDataStore.class) {
			// Walks backwards so that removing a key does not shift the keys still to be visited.
			// Each code is removed before it is announced, so a listener reading it gets null.
			for (int i = themeSetLists.size() - 1; i >= 0; i --) {
				int datacode = themeSetLists.keyAt(i);
				ArrayList<ThemeSet> items = themeSetLists.get(datacode);
				if (items != null) items.clear();
				themeSetLists.remove(datacode);
				notifyListeners(datacode);
			}
			themeSetLists.clear();
		}
	}
	
	/**
	 * Unlike insertThemeSet, there is no duplicate check, and a null themeId stays null when
	 * backupPath is also null. Such an item breaks the equals calls in the find and mark methods.
	 */
	public String insertThemeStatus(int datacode, ThemeStatus item, boolean update) {
		synchronized (ThemeDataStore.class) {
			if (item == null) return null;
			if (item.themeId == null) item.themeId = item.backupPath;
			ArrayList<ThemeStatus> items = themeStatusLists.get(datacode);
			if (items == null) {
				items = new ArrayList<ThemeStatus>();
				themeStatusLists.put(datacode, items);
			}
			
			items.add(item);
			
			if (update) notifyListeners(datacode);
			
			return item.themeId;
		}
	}
	
	public void addThemeStatus(int datacode, ThemeStatus item) {
		insertThemeStatus(datacode, item, true);
	}
	
	public ThemeStatus findThemeStatus(String uid) {
		// First match in ascending data code order; null for a null or empty uid, or when nothing
		// matches.
		synchronized (ThemeDataStore.class) {
			ThemeStatus item = null;
			if ((uid == null) || ("".equals(uid))) return item;
			for (int i = 0; i < themeStatusLists.size(); i ++) {
				int dataCode = themeStatusLists.keyAt(i);
				ArrayList<ThemeStatus> items = themeStatusLists.get(dataCode);
				if (items == null) continue;
				for (ThemeStatus found : items) {
					item = found;
					if (item.themeId.equals(uid)) return item;
				}
			}
			return null;
		}
	}
	
	public int indexOfThemeStatus(int datacode, String uid) {
		// Looks in a single data code's list. It returns -1 for a null or empty uid, a missing or
		// empty list, or no match. Example: ids ["a", "b"] with uid "b" give 1.
		synchronized (ThemeDataStore.class) {
			int index = -1;
			if ((uid == null) || ("".equals(uid))) return index;
			ArrayList<ThemeStatus> items = themeStatusLists.get(datacode);
			if ((items == null) || (items.size() <= 0)) return index;
			final int size = items.size();
			for (int i = 0; i < size; i ++) {
				ThemeStatus found = items.get(i);
				if (found.themeId.equals(uid)) return i;
			}
			return index;
		}
	}
	
	public void removeThemeStatus(int datacode, ThemeStatus item) {
		// Removes by object equality rather than by themeId, and the list for the data code must
		// already exist. markRead is given the passed item, not a stored one, and listeners are
		// notified even when nothing was removed.
		synchronized (ThemeDataStore.class) {
			ArrayList<ThemeStatus> items = themeStatusLists.get(datacode);
			items.remove(item);
			
			markRead(item);
			
			notifyListeners(datacode);
		}
	}
	
	public void postAddThemeStatuses(final int datacode, final ArrayList<ThemeStatus> items) {
		// Same batch pattern as postAddThemeSets, with markHidden applied when the data code is
		// CODE_1100.
		if ((items == null) || (items.size() == 0)) return;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (ThemeStatus item : items) {
					if (datacode == CODE_1100) {
						markHidden(item);
					}
					insertThemeStatus(datacode, item, false);
				}
				notifyListeners(datacode);
			}
		});
	}
	
	/**
	 * Holds two monitors: the store instance, through synchronized, and the class lock taken
	 * inside.
	 */
	public synchronized ArrayList<ThemeStatus> getThemeStatuses(int datacode) {
		synchronized (ThemeDataStore.class) {
			return themeStatusLists.get(datacode);
		}
	}
	
	public void clearThemeStatuses(int datacode) {
		// The empty list stays registered under its data code.
		synchronized (ThemeDataStore.class) {
			ArrayList<ThemeStatus> items = themeStatusLists.get(datacode);
			if (items == null) return;
			items.clear();
			notifyListeners(datacode);
		}
	}
	
	public void clearAllThemeStatuses() {
		synchronized (ThemeDataStore.class) {
			// Walks backwards for the same reason as clearAllThemeSets, and announces each data
			// code after it is removed.
			for (int i = themeStatusLists.size() - 1; i >= 0; i --) {
				int datacode = themeStatusLists.keyAt(i);
				ArrayList<ThemeStatus> items = themeStatusLists.get(datacode);
				if (items != null) items.clear();
				themeStatusLists.remove(datacode);
				notifyListeners(datacode);
			}
			themeStatusLists.clear();
		}
	}
	
	/**
	 * No duplicate check; the id falls back to backupPath and may stay null.
	 */
	public String insertOnlineThemeSet(int datacode, OnlineThemeSet item, boolean update) {
		synchronized (ThemeDataStore.class) {
			if (item == null) return null;
			if (item.themeId == null) item.themeId = item.backupPath;
			ArrayList<OnlineThemeSet> items = onlineThemeSetLists.get(datacode);
			if (items == null) {
				items = new ArrayList<OnlineThemeSet>();
				onlineThemeSetLists.put(datacode, items);
			}
			
			items.add(item);
			
			if (update) notifyListeners(datacode);
			
			return item.themeId;
		}
	}
	
	public void addOnlineThemeSet(int datacode, OnlineThemeSet item) {
		insertOnlineThemeSet(datacode, item, true);
	}
	
	public OnlineThemeSet findOnlineThemeSet(String uid) {
		// First match in ascending data code order, or null.
		synchronized (ThemeDataStore.class) {
			OnlineThemeSet item = null;
			if ((uid == null) || ("".equals(uid))) return item;
			for (int i = 0; i < onlineThemeSetLists.size(); i ++) {
				int dataCode = onlineThemeSetLists.keyAt(i);
				ArrayList<OnlineThemeSet> items = onlineThemeSetLists.get(dataCode);
				if (items == null) continue;
				for (OnlineThemeSet found : items) {
					item = found;
					if (item.themeId.equals(uid)) return item;
				}
			}
			return null;
		}
	}
	
	public void removeOnlineThemeSet(int datacode, OnlineThemeSet item) {
		// Matching is by themeId within one data code. The for-each loop returns straight after
		// the removal, so its iterator is never advanced over the changed list.
		synchronized (ThemeDataStore.class) {
			ArrayList<OnlineThemeSet> items = onlineThemeSetLists.get(datacode);
			if (items == null) return;
			for (OnlineThemeSet found : items) {
				if (found.themeId.equals(item.themeId)) {
					items.remove(found);
					
					markRead(found);
					
					notifyListeners(datacode);
					
					return;
				}
			}
		}
	}
	
	public void postAddOnlineThemeSets(final int datacode, final ArrayList<OnlineThemeSet> items) {
		// Batch insert on the main thread; markHidden runs first for CODE_5100.
		if ((items == null) || (items.size() == 0)) return;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (OnlineThemeSet item : items) {
					if (datacode == CODE_5100) {
						markHidden(item);
					}
					insertOnlineThemeSet(datacode, item, false);
				}
				notifyListeners(datacode);
			}
		});
	}
	
	public ArrayList<OnlineThemeSet> getOnlineThemeSets(int datacode) {
		// Null until something is inserted under this code; the list is returned live.
		synchronized (ThemeDataStore.class) {
			return onlineThemeSetLists.get(datacode);
		}
	}
	
	public void clearOnlineThemeSets(int datacode) {
		// Notifies even if the list was already empty; the list itself stays registered.
		synchronized (ThemeDataStore.class) {
			ArrayList<OnlineThemeSet> items = onlineThemeSetLists.get(datacode);
			if (items == null) return;
			items.clear();
			
			notifyListeners(datacode);
		}
	}
	
	public void clearAllOnlineThemeSets() {
		// Walks backwards over the keys, removing and announcing each one.
		synchronized (ThemeDataStore.class) {
			for (int i = onlineThemeSetLists.size() - 1; i >= 0; i --) {
				int datacode = onlineThemeSetLists.keyAt(i);
				ArrayList<OnlineThemeSet> items = onlineThemeSetLists.get(datacode);
				if (items != null) items.clear();
				onlineThemeSetLists.remove(datacode);
				notifyListeners(datacode);
			}
			onlineThemeSetLists.clear();
		}
	}
	
	/**
	 * No duplicate check; the id falls back to backupPath and may stay null.
	 */
	public String insertLocalThemeSet(int datacode, LocalThemeSet item, boolean update) {
		synchronized (ThemeDataStore.class) {
			if (item == null) return null;
			if (item.themeId == null) item.themeId = item.backupPath;
			ArrayList<LocalThemeSet> items = localThemeSetLists.get(datacode);
			if (items == null) {
				items = new ArrayList<LocalThemeSet>();
				localThemeSetLists.put(datacode, items);
			}
			
			items.add(item);
			
			if (update) notifyListeners(datacode);
			
			return item.themeId;
		}
	}
	
	public void addLocalThemeSet(int datacode, LocalThemeSet item) {
		insertLocalThemeSet(datacode, item, true);
	}
	
	public LocalThemeSet findLocalThemeSet(String uid) {
		// First match in ascending data code order, or null.
		synchronized (ThemeDataStore.class) {
			LocalThemeSet item = null;
			if ((uid == null) || ("".equals(uid))) return item;
			for (int i = 0; i < localThemeSetLists.size(); i ++) {
				int dataCode = localThemeSetLists.keyAt(i);
				ArrayList<LocalThemeSet> items = localThemeSetLists.get(dataCode);
				if (items == null) continue;
				for (LocalThemeSet found : items) {
					item = found;
					if (item.themeId.equals(uid)) return item;
				}
			}
			return null;
		}
	}
	
	public void removeLocalThemeSet(int datacode, LocalThemeSet item) {
		// Removes the first item with a matching themeId, marks its theme read everywhere, then
		// notifies; it returns straight away so the iterator is not advanced after the removal.
		synchronized (ThemeDataStore.class) {
			ArrayList<LocalThemeSet> items = localThemeSetLists.get(datacode);
			if (items == null) return;
			for (LocalThemeSet found : items) {
				if (found.themeId.equals(item.themeId)) {
					items.remove(found);
					
					markRead(found);
					
					notifyListeners(datacode);
					
					return;
				}
			}
		}
	}
	
	public void postAddLocalThemeSets(final int datacode, final ArrayList<LocalThemeSet> items) {
		// Batch insert on the main thread; markHidden runs first for CODE_6100.
		if ((items == null) || (items.size() == 0)) return;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (LocalThemeSet item : items) {
					if (datacode == CODE_6100) {
						markHidden(item);
					}
					insertLocalThemeSet(datacode, item, false);
				}
				notifyListeners(datacode);
			}
		});
	}
	
	public ArrayList<LocalThemeSet> getLocalThemeSets(int datacode) {
		// Null until something is inserted under this code; the list is returned live.
		synchronized (ThemeDataStore.class) {
			return localThemeSetLists.get(datacode);
		}
	}
	
	public void clearLocalThemeSets(int datacode) {
		// Empties the list but keeps it registered, then notifies.
		synchronized (ThemeDataStore.class) {
			ArrayList<LocalThemeSet> items = localThemeSetLists.get(datacode);
			if (items == null) return;
			items.clear();
			
			notifyListeners(datacode);
		}
	}
	
	public void clearAllLocalThemeSets() {
		// Walks backwards over the keys, removing and announcing each one.
		synchronized (ThemeDataStore.class) {
			for (int i = localThemeSetLists.size() - 1; i >= 0; i --) {
				int datacode = localThemeSetLists.keyAt(i);
				ArrayList<LocalThemeSet> items = localThemeSetLists.get(datacode);
				if (items != null) items.clear();
				localThemeSetLists.remove(datacode);
				notifyListeners(datacode);
			}
			localThemeSetLists.clear();
		}
	}
	
	/**
	 * No duplicate check; the id falls back to backupPath and may stay null.
	 */
	public String insertLocalItem(int datacode, LocalItem item, boolean update) {
		synchronized (ThemeDataStore.class) {
			if (item == null) return null;
			if (item.themeId == null) item.themeId = item.backupPath;
			ArrayList<LocalItem> items = localItemLists.get(datacode);
			if (items == null) {
				items = new ArrayList<LocalItem>();
				localItemLists.put(datacode, items);
			}
			
			items.add(item);
			
			if (update) notifyListeners(datacode);
			
			return item.themeId;
		}
	}
	
	public void addLocalItem(int datacode, LocalItem item) {
		insertLocalItem(datacode, item, true);
	}
	
	public LocalItem findLocalItem(String uid) {
		// First match in ascending data code order, or null.
		synchronized (ThemeDataStore.class) {
			LocalItem item = null;
			if ((uid == null) || ("".equals(uid))) return item;
			for (int i = 0; i < localItemLists.size(); i ++) {
				int dataCode = localItemLists.keyAt(i);
				ArrayList<LocalItem> items = localItemLists.get(dataCode);
				if (items == null) continue;
				for (LocalItem found : items) {
					item = found;
					if (item.themeId.equals(uid)) return item;
				}
			}
			return null;
		}
	}
	
	public void removeLocalItem(int datacode, LocalItem item) {
		// Same removal pattern: match by themeId, markRead, notify, then return at once.
		synchronized (ThemeDataStore.class) {
			ArrayList<LocalItem> items = localItemLists.get(datacode);
			if (items == null) return;
			for (LocalItem found : items) {
				if (found.themeId.equals(item.themeId)) {
					items.remove(found);
					
					markRead(found);
					
					notifyListeners(datacode);
					
					return;
				}
			}
		}
	}
	
	public void postAddLocalItems(final int datacode, final ArrayList<LocalItem> items) {
		// Batch insert on the main thread; markHidden runs first for CODE_7100.
		if ((items == null) || (items.size() == 0)) return;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (LocalItem item : items) {
					if (datacode == CODE_7100) {
						markHidden(item);
					}
					insertLocalItem(datacode, item, false);
				}
				notifyListeners(datacode);
			}
		});
	}
	
	public ArrayList<LocalItem> getLocalItems(int datacode) {
		// Null until something is inserted under this code; the list is returned live.
		synchronized (ThemeDataStore.class) {
			return localItemLists.get(datacode);
		}
	}
	
	public void clearLocalItems(int datacode) {
		// Unlike clearLocalThemeSets, this sends no notification, so listeners are not told that
		// the list emptied.
		synchronized (ThemeDataStore.class) {
			ArrayList<LocalItem> items = localItemLists.get(datacode);
			if (items == null) return;
			items.clear();
		}
	}
	
	public void clearAllLocalItems() {
		// Walks backwards over the keys; unlike clearLocalItems, this one announces every code it
		// removes.
		synchronized (ThemeDataStore.class) {
			for (int i = localItemLists.size() - 1; i >= 0; i --) {
				int datacode = localItemLists.keyAt(i);
				ArrayList<LocalItem> items = localItemLists.get(datacode);
				if (items != null) items.clear();
				localItemLists.remove(datacode);
				notifyListeners(datacode);
			}
			localItemLists.clear();
		}
	}
	
	/**
	 * No duplicate check; the id falls back to backupPath and may stay null.
	 */
	public String insertThemeResource(int datacode, ThemeResource item, boolean update) {
		synchronized (ThemeDataStore.class) {
			if (item == null) return null;
			if (item.themeId == null) item.themeId = item.backupPath;
			ArrayList<ThemeResource> items = themeResourceLists.get(datacode);
			if (items == null) {
				items = new ArrayList<ThemeResource>();
				themeResourceLists.put(datacode, items);
			}
			
			items.add(item);
			
			if (update) notifyListeners(datacode);
			
			return item.themeId;
		}
	}
	
	public void addThemeResource(int datacode, ThemeResource item) {
		insertThemeResource(datacode, item, true);
	}
	
	public ThemeResource findThemeResource(String uid) {
		// First match in ascending data code order, or null.
		synchronized (ThemeDataStore.class) {
			ThemeResource item = null;
			if ((uid == null) || ("".equals(uid))) return item;
			for (int i = 0; i < themeResourceLists.size(); i ++) {
				int dataCode = themeResourceLists.keyAt(i);
				ArrayList<ThemeResource> items = themeResourceLists.get(dataCode);
				if (items == null) continue;
				for (ThemeResource found : items) {
					item = found;
					if (item.themeId.equals(uid)) return item;
				}
			}
			return null;
		}
	}
	
	public void removeThemeResource(int datacode, ThemeResource item) {
		// Match by themeId, markRead, notify, then return before the iterator moves on.
		synchronized (ThemeDataStore.class) {
			ArrayList<ThemeResource> items = themeResourceLists.get(datacode);
			if (items == null) return;
			for (ThemeResource found : items) {
				if (found.themeId.equals(item.themeId)) {
					items.remove(found);
					
					markRead(found);
					
					notifyListeners(datacode);
					
					return;
				}
			}
		}
	}
	
	public void postAddThemeResources(final int datacode, final ArrayList<ThemeResource> items) {
		// Batch insert on the main thread; markHidden runs first for CODE_8100.
		if ((items == null) || (items.size() == 0)) return;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (ThemeResource item : items) {
					if (datacode == CODE_8100) {
						markHidden(item);
					}
					insertThemeResource(datacode, item, false);
				}
				notifyListeners(datacode);
			}
		});
	}
	
	public ArrayList<ThemeResource> getThemeResources(int datacode) {
		// Null until something is inserted under this code; the list is returned live.
		synchronized (ThemeDataStore.class) {
			return themeResourceLists.get(datacode);
		}
	}
	
	public void clearThemeResources(int datacode) {
		// Like clearLocalItems, this empties the list without notifying listeners.
		synchronized (ThemeDataStore.class) {
			ArrayList<ThemeResource> items = themeResourceLists.get(datacode);
			if (items == null) return;
			items.clear();
		}
	}
	
	public void clearAllThemeResources() {
		// Walks backwards over the keys, removing and announcing each one.
		synchronized (ThemeDataStore.class) {
			for (int i = themeResourceLists.size() - 1; i >= 0; i --) {
				int datacode = themeResourceLists.keyAt(i);
				ArrayList<ThemeResource> items = themeResourceLists.get(datacode);
				if (items != null) items.clear();
				themeResourceLists.remove(datacode);
				notifyListeners(datacode);
			}
			themeResourceLists.clear();
		}
	}
	
	/**
	 * Records are keyed by title, which falls back to createTime when missing. Duplicates are
	 * appended, and findRecord returns the earliest one.
	 */
	private String insertRecord(int datacode, ThemeRecord record, boolean update) {
		synchronized (ThemeDataStore.class) {
			if (record == null) return null;
			
			if (record.title == null) record.title = record.createTime;
			
			ArrayList<ThemeRecord> records = recordLists.get(datacode);
			if (records == null) {
				records = new ArrayList<ThemeRecord>();
				recordLists.put(datacode, records);
			}
			
			records.add(record);
			
			if (update) notifyListeners(datacode);
			
			return record.title;
		}
	}
	
	public void addRecord(int datacode, ThemeRecord record) {
		insertRecord(datacode, record, true);
	}
	
	public ThemeRecord findRecord(int datacode, String uid) {
		// Searches only the given data code, matching on title. A stored record whose title and
		// createTime were both null makes equals throw here.
		synchronized (ThemeDataStore.class) {
			ThemeRecord record = null;
			if ((uid == null) || ("".equals(uid))) return record;
			ArrayList<ThemeRecord> records = recordLists.get(datacode);
			if (records == null) return null;
			for (ThemeRecord found : records) {
				record = found;
				if (record.title.equals(uid)) return record;
			}
			return null;
		}
	}
	
	public void removeRecord(int datacode, ThemeRecord record) {
		// Removes by object equality; the list for the data code must already exist. Listeners are
		// notified even when nothing was removed.
		synchronized (ThemeDataStore.class) {
			ArrayList<ThemeRecord> records = recordLists.get(datacode);
			records.remove(record);
			
			notifyListeners(datacode);
		}
	}
	
	/**
	 * Sorts the caller's list in place, then appends it after any records already stored, so the
	 * stored list is in likes order only if it was empty before. Each insert takes the lock
	 * separately, and one notification follows, even for an empty batch. Example: likes [5, 2, 9]
	 * are appended as 2, 5, 9.
	 */
	public void addRecordsSorted(int datacode, ArrayList<ThemeRecord> records) {
		// Collections.sort is stable, so records with equal likes keep the order they had in the
		// input.
		Collections.sort(records, new EntryComparator());
		for (ThemeRecord record : records) {
			insertRecord(datacode, record, false);
		}
		notifyListeners(datacode);
	}
	
	public synchronized ArrayList<ThemeRecord> getRecords(int datacode) {
		// The same double locking as getThemeStatuses: the instance monitor, then the class lock.
		synchronized (ThemeDataStore.class) {
			return recordLists.get(datacode);
		}
	}
	
	public void clearRecords(int datacode) {
		// Keeps the empty list registered and notifies.
		synchronized (ThemeDataStore.class) {
			ArrayList<ThemeRecord> records = recordLists.get(datacode);
			if (records == null) return;
			records.clear();
			notifyListeners(datacode);
		}
	}
	
	public void clearAllRecords() {
		synchronized (ThemeDataStore.class) {
			// Walks backwards over the keys, removing and announcing each one.
			for (int i = recordLists.size() - 1; i >= 0; i --) {
				int datacode = recordLists.keyAt(i);
				ArrayList<ThemeRecord> records = recordLists.get(datacode);
				if (records != null) records.clear();
				recordLists.remove(datacode);
				notifyListeners(datacode);
			}
			recordLists.clear();
		}
	}
	
	private String insertBanner(int datacode, BannerItem banner, boolean update) {
		synchronized (ThemeDataStore.class) {
			if (banner == null) return null;
			
			// findBanner matches on id, so stored banners need a non-null id.
			
			ArrayList<BannerItem> banners = bannerLists.get(datacode);
			if (banners == null) {
				banners = new ArrayList<BannerItem>();
				bannerLists.put(datacode, banners);
			}
			
			banners.add(banner);
			
			if (update) notifyListeners(datacode);
			
			// The returned id is the banner's own id, with no fallback and no duplicate check.
			return banner.id;
		}
	}
	
	public void addBanner(int datacode, BannerItem banner) {
		insertBanner(datacode, banner, true);
	}
	
	public BannerItem findBanner(int datacode, String key) {
		// Searches one data code by id; returns null for a null or empty key, a missing list or no
		// match.
		synchronized (ThemeDataStore.class) {
			BannerItem banner = null;
			if ((key == null) || ("".equals(key))) return banner;
			ArrayList<BannerItem> items = bannerLists.get(datacode);
			if (items == null) return null;
			for (BannerItem found : items) {
				banner = found;
				if (banner.id.equals(key)) return banner;
			}
			return null;
		}
	}
	
	public void removeBanner(int datacode, BannerItem record) {
		// Removes by object equality from a list that must already exist, and notifies even when
		// nothing was removed.
		synchronized (ThemeDataStore.class) {
			ArrayList<BannerItem> banners = bannerLists.get(datacode);
			banners.remove(record);
			
			notifyListeners(datacode);
		}
	}
	
	/**
	 * Keeps the incoming order (no sort, unlike addRecordsSorted), inserts silently and notifies
	 * once. A null list throws.
	 */
	public void addBanners(int datacode, ArrayList<BannerItem> banners) {
		for (BannerItem banner : banners) {
			insertBanner(datacode, banner, false);
		}
		notifyListeners(datacode);
	}
	
	public synchronized ArrayList<BannerItem> getBanners(int datacode) {
		// The instance monitor and then the class lock, as with getRecords.
		synchronized (ThemeDataStore.class) {
			return bannerLists.get(datacode);
		}
	}
	
	public void clearBanners(int datacode) {
		// Keeps the empty list registered and notifies.
		synchronized (ThemeDataStore.class) {
			ArrayList<BannerItem> items = bannerLists.get(datacode);
			if (items == null) return;
			items.clear();
			notifyListeners(datacode);
		}
	}
	
	public void clearAllBanners() {
		synchronized (ThemeDataStore.class) {
			// Walks backwards over the keys, removing and announcing each one.
			for (int i = bannerLists.size() - 1; i >= 0; i --) {
				int datacode = bannerLists.keyAt(i);
				ArrayList<BannerItem> items = bannerLists.get(datacode);
				if (items != null) items.clear();
				bannerLists.remove(datacode);
				notifyListeners(datacode);
			}
			bannerLists.clear();
		}
	}
	
	/**
	 * 按 likes 升序排列记录的比较器.
	 */
	class EntryComparator implements Comparator {
		/**
		 * The raw Comparator casts both arguments, so sorting a list that holds anything other
		 * than ThemeRecord throws ClassCastException.
		 */
		@Override
		public int compare(Object o1, Object o2) {
			return compareEntries((ThemeRecord) o1, (ThemeRecord) o2);
		}
		
		/**
		 * Compares with explicit tests rather than subtraction. Example: likes 3 against 7 gives
		 * -1, and equal likes give 0.
		 */
		public int compareEntries(ThemeRecord e1, ThemeRecord e2) {
			return (e1.likes > e2.likes) ? 1 : ((e1.likes < e2.likes) ? -1 : 0);
		}
	}

	/**
	 * There is no lock, null check or duplicate check. A listener added twice is called twice per
	 * code, and null entries are skipped at dispatch.
	 */
	public void addListener(ChangeListener l) {
		listeners.add(l);
	}
	
	/**
	 * Removes only one occurrence, so a listener added twice stays registered once.
	 */
	public void removeListener(ChangeListener l) {
		listeners.remove(l);
	}
	
	/**
	 * No lock; a later put for the same key replaces the value.
	 */
	public void setIntValue(int key, int value) {
		intValues.put(key, value);
	}
	
	/**
	 * A missing key is stored as 0 before being read, so after any read the key exists. Example:
	 * an unset key returns 0, and getIntValue followed by setIntValue(key, 5) makes the next read
	 * return 5.
	 */
	public int getIntValue(int key) {
		if (intValues.get(key) == null) intValues.put(key, 0);
		return intValues.get(key);
	}
	
	public void clearIntValues() {
		intValues.clear();
	}
	
	/**
	 * String keys, int values.
	 */
	public void setStringValue(String key, int value) {
		stringValues.put(key, value);
	}
	
	/**
	 * Same default-on-miss behaviour as getIntValue: an unknown key is stored with 0 and 0 is
	 * returned.
	 */
	public int getStringValue(String key) {
		if (stringValues.get(key) == null) stringValues.put(key, 0);
		return stringValues.get(key);
	}
	
	public void clearStringValues() {
		stringValues.clear();
	}
	
	/**
	 * Stored as given, without a lock or a copy; null clears it.
	 */
	public void setLocation(Location location) {
		this.location = location;
	}
	
	public Location getLocation() {
		return location;
	}
	
	public void setAddress(Address address) {
		this.address = address;
	}
	
	public Address getAddress() {
		return address;
	}
	
}
