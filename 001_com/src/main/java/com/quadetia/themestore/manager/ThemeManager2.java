/*
 * Runs the theme store's device work through message codes on a handler bound to the main looper.
 * The work covers scanning local themes, wallpapers and fonts, reloading single files, applying
 * items, restoring defaults and moving priority. The constructor picks a BaseThemeUtil subclass
 * from the channel name, and every case hands the real work to it. Scan cases first clear the
 * matching ThemeDataStore lists and database table on the main thread. A worker thread then
 * refills them and posts progress to the ThemeListCallback in msg.obj through uiHandler. Callers
 * get the handler from getHandler and must send the request object that matches each code.
 */
package com.quadetia.themestore.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quadetia.themestore.R;
import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.channel.alphago.AlphaGoThemeUtil;
import com.quadetia.themestore.channel.base.BaseThemeUtil;
import com.quadetia.themestore.channel.coolpad.CoolpadThemeUtil;
import com.quadetia.themestore.channel.zte.ZteThemeUtil;
import com.quadetia.themestore.database.ThemeDatabase;
import com.quadetia.themestore.model.LocalItem;
import com.quadetia.themestore.model.LocalThemeSet;
import com.quadetia.themestore.model.OnlineThemeSet;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeSet;
import com.quadetia.themestore.model.ThemeStatus;

import java.io.File;
import java.util.ArrayList;

public class ThemeManager2 {
	public static final int MSG_TYPE_1 = 1;
	public static final int MSG_TYPE_2 = 2;
	public static final int MSG_SCAN_THEMES = 11;
	public static final int MSG_SCAN_WALLPAPERS = 12;
	public static final int MSG_TYPE_13 = 13;
	public static final int MSG_TYPE_14 = 14;
	public static final int MSG_SCAN_FONTS = 15;

	public static final int MSG_LOAD_THEME_FILE = 21;
	public static final int MSG_LOAD_WALLPAPER_FILE = 22;
	public static final int MSG_TYPE_23 = 23;
	public static final int MSG_TYPE_24 = 24;
	public static final int MSG_LOAD_FONT_FILE = 25;

	public static final int MSG_APPLY_THEME = 31;
	public static final int MSG_APPLY_WALLPAPER = 32;
	public static final int MSG_APPLY_LOCKSCREEN = 33;
	public static final int MSG_APPLY_ICON = 34;
	public static final int MSG_APPLY_FONT = 35;

	public static final int MSG_RESTORE_DEFAULT = 41;
	public static final int MSG_RESTORE_DEFAULT_ALT = 42;

	public static final int MSG_MOVE_PRIORITY = 51;
	public static final int MSG_TYPE_52 = 52;
	public static final int MSG_MOVE_LOCKSCREEN_PRIORITY = 53;
	public static final int MSG_MOVE_ICON_PRIORITY = 54;
	public static final int MSG_LOAD_FONT_PATH = 55;

	public static final int MSG_TYPE_1001 = 1001;

	private static volatile ThemeManager2 instance = null;
	public BaseThemeUtil themeUtil = null;
	/**
	 * Also bound to the main looper, so the scan workers use it to run callbacks on the main
	 * thread.
	 */
	public Handler uiHandler = null;

	/**
	 * Because this handler runs on the main looper, single-file loads, apply calls and priority
	 * moves all run on the main thread, and only the three scans start their own threads.
	 */
	private Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCAN_THEMES: {
				// Empties the six theme lists and the local theme table before the worker starts,
				// so a rescan rebuilds them rather than appending to old entries.
				ThemeDataStore.getInstance().clearThemeSets(100);
				ThemeDataStore.getInstance().clearOnlineThemeSets(5100);
				ThemeDataStore.getInstance().clearLocalThemeSets(6100);
				ThemeDataStore.getInstance().clearThemeSets(800);
				ThemeDataStore.getInstance().clearOnlineThemeSets(5800);
				ThemeDataStore.getInstance().clearLocalThemeSets(6800);
				// A null selection deletes every row of the local theme table, so the table is
				// rebuilt from the scan.
				StoreApplication
						.getContext()
						.getContentResolver()
						.delete(ThemeDatabase.LocalThemeColumns.CONTENT_URI,
								null, null);
				// The callback may be null, and every post below checks it first.
				final ThemeListCallback callback = (ThemeListCallback) msg.obj;
				new Thread("MSG_SCAN_LOCAL_THEMES") {
					@Override
					public void run() {
						ThemeSet current = null;
						// An exception while loading the default theme file is swallowed, which
						// leaves current null and selects the built-in placeholder below.
						try {
							current = themeUtil
									.loadLocalThemeInfo(new File(
											getDefaultThemePath()), true, true);
						} catch (Exception e) {
						}
						if (current != null) {
							ThemeDataStore.getInstance().postAddThemeSet(
									800, current);
							ThemeDataStore.getInstance().insertOnlineThemeSet(
									5800,
									current.toOnline(), false);
							ThemeDataStore.getInstance().insertLocalThemeSet(
									6800,
									current.toLocal(), false);
						} else {
							// The placeholder goes into list 800, and a copy renamed with the
							// lockscreen strings goes into 5800. Nothing goes into 6800 in this
							// branch.
							ThemeSet theme = new ThemeSet();
							theme.themeId = "default_theme";
							theme.name = StoreApplication.getContext()
									.getString(R.string.default_theme_title);
							theme.themeAuthor = StoreApplication.getContext()
									.getString(
											R.string.default_theme_description);
							theme.isPaid = true;
							theme.progress = 8;
							ThemeDataStore.getInstance().postAddThemeSet(
									800, theme);
							OnlineThemeSet onlineLockscreen = theme.toOnline();
							onlineLockscreen.name = StoreApplication
									.getContext().getString(
											R.string.default_lockscreen_title);
							onlineLockscreen.themeAuthor = StoreApplication
									.getContext()
									.getString(
											R.string.default_lockscreen_description);
							ThemeDataStore.getInstance().insertOnlineThemeSet(
									5800,
									onlineLockscreen.toOnline(), false);
						}
						// The preset themes are requested in one call, from index 0 with
						// Integer.MAX_VALUE as the limit, and are added to 800 next to the
						// default.
						ArrayList<ThemeSet> otherItemList = themeUtil
								.loadPresetThemeInfos(0, Integer.MAX_VALUE);
						if (otherItemList != null) {
							ThemeDataStore.getInstance().postAddThemeSets(
									800,
									otherItemList);
						}
						// The local themes are read in pages of three at offsets 0, 3, 6 and so
						// on, and the loop ends only when loadLocalThemeInfos returns null.
						int index = 0;
						ArrayList<ThemeSet> itemList = themeUtil
								.loadLocalThemeInfos(index, 3);
						while (itemList != null) {
							ThemeDataStore.getInstance().postAddThemeSets(
									100, itemList);
							ArrayList<OnlineThemeSet> onlineItemList = new ArrayList<OnlineThemeSet>();
							ArrayList<LocalThemeSet> localItemList = new ArrayList<LocalThemeSet>();
							// Each scanned item is converted into its online and local forms, so
							// lists 100, 5100 and 6100 get the same items in the same order.
							for (ThemeSet item : itemList) {
								onlineItemList.add(item.toOnline());
								localItemList.add(item.toLocal());
							}
							ThemeDataStore.getInstance().postAddOnlineThemeSets(
									5100,
									onlineItemList);
							ThemeDataStore.getInstance().postAddLocalThemeSets(
									6100,
									localItemList);
							index += 3;
							// The next page is fetched before this page's callback is posted, and
							// each page reports (key, 0, 3, true) whatever its real size.
							itemList = themeUtil.loadLocalThemeInfos(index, 3);
							if (callback != null) {
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										callback.onListResult(
												100, 0,
												3, true);
										callback.onListResult(
												5100,
												0, 3, true);
										callback.onListResult(
												6100,
												0, 3, true);
									}
								});
							}
						}
						// After the last page, a (key, 0, 0, true) result is posted for each of
						// the three keys, which marks the end of the scan.
						if (callback != null) {
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onListResult(
											100, 0, 0,
											true);
									callback.onListResult(
											5100,
											0, 0, true);
									callback.onListResult(
											6100, 0,
											0, true);
								}
							});
						}
						// This is written from the worker thread after every page and both kinds
						// of callback have been queued.
						ThemeDataStore.getInstance().loaded = false;
					}
				}.start();
				break;
			}
			case MSG_SCAN_WALLPAPERS: {
				ThemeDataStore.getInstance().clearThemeStatuses(1100);
				StoreApplication
						.getContext()
						.getContentResolver()
						.delete(ThemeDatabase.LocalWallpaperColumns.CONTENT_URI,
								null, null);
				final ThemeListCallback callback = (ThemeListCallback) msg.obj;
				new Thread("MSG_SCAN_LOCAL_WALLPAPERS") {
					@Override
					public void run() {
						ThemeStatus default_wallpaper = null;
						// If loading returns null, setting isPaid throws, and the catch leaves
						// default_wallpaper null, so nothing is inserted into 1100.
						try {
							default_wallpaper = themeUtil
									.loadLocalWallpaperInfo(
											new File(
													"/system/lib/uitechno/default_wallpaper/default_wallpaper.jpg"),
											true);
							default_wallpaper.isPaid = true;
						} catch (Exception e) {
						}
						if (default_wallpaper != null) {
							ThemeDataStore.getInstance().insertThemeStatus(
									1100,
									default_wallpaper, false);
						}
						ArrayList<ThemeStatus> otherItemList = themeUtil
								.loadDefaultWallpaperInfos();
						if (otherItemList != null) {
							ThemeDataStore.getInstance().postAddThemeStatuses(
									1100,
									otherItemList);
						}
						// All local wallpapers are loaded in one call, and the callback reports
						// their real count, so itemList is final to be captured by the Runnable.
						final ArrayList<ThemeStatus> itemList = themeUtil
								.loadLocalWallpaperInfos(0, Integer.MAX_VALUE);
						if (itemList != null) {
							ThemeDataStore.getInstance().postAddThemeStatuses(1100, itemList);
							if (callback != null) {
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										callback.onListResult(1100, 0, itemList.size(), true);
									}
								});
							}
						} else if (callback != null) {
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onListResult(1100, 0, 0, true);
								}
							});
						}
						// This is reset on the worker thread after the result has been posted,
						// whether or not any wallpapers were found.
						ThemeDataStore.getInstance().refreshing = false;
					}
				}.start();
				break;
			}
			case MSG_SCAN_FONTS: {
				ThemeDataStore.getInstance().clearLocalItems(7100);
				ThemeDataStore.getInstance().clearLocalItems(7800);
				StoreApplication
						.getContext()
						.getContentResolver()
						.delete(ThemeDatabase.LocalFontColumns.CONTENT_URI,
								null, null);
				final ThemeListCallback callback = (ThemeListCallback) msg.obj;
				new Thread("MSG_SCAN_LOCAL_FONTS") {
					@Override
					public void run() {
						LocalItem font = null;
						try {
							// The default font is read from the system Roboto file with no
							// existing item. A null result makes the name assignment throw, and
							// the catch leaves font null, so nothing goes into 7800.
							font = themeUtil
									.loadLocalFontInfo(null, new File(
											"/system/fonts/Roboto-Regular.ttf"),
											true);
							font.name = StoreApplication.getContext()
									.getString(R.string.font_default_name);
						} catch (Exception e) {
						}
						if (font != null) {
							ThemeDataStore.getInstance().insertLocalItem(
									7800, font,
									false);
						}
						// Fonts are paged by three into 7100 in the same way as themes, and each
						// page reports a count of 3, with a final (7100, 0, 0, true) after the
						// loop.
						int index = 0;
						ArrayList<LocalItem> itemList = themeUtil
								.loadLocalFontInfos(index, 3);
						while (itemList != null) {
							ThemeDataStore.getInstance().postAddLocalItems(
									7100, itemList);
							index += 3;
							itemList = themeUtil.loadLocalFontInfos(index, 3);
							if (callback != null) {
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										callback.onListResult(
												7100, 0,
												3, true);
									}
								});
							}
						}
						if (callback != null) {
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onListResult(
											7100, 0, 0,
											true);
								}
							});
						}
						// This is cleared from the worker thread once the font scan and its
						// callbacks have been queued.
						ThemeDataStore.getInstance().paused = false;
					}
				}.start();
				break;
			}
			case MSG_LOAD_THEME_FILE: {
				File file = (File) msg.obj;
				ThemeSet item = null;
				OnlineThemeSet onlineItem = null;
				LocalThemeSet localItem = null;
				try {
					// Both flags are false here, while the theme scan passes true, true for the
					// default theme.
					item = themeUtil.loadLocalThemeInfo(file, false, false);
					onlineItem = item.toOnline();
					localItem = item.toLocal();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (item != null) {
					// The item is added to the three user theme keys, 100, 5100 and 6100, and not
					// to the 800 group.
					ThemeDataStore.getInstance().addThemeSet(
							100, item);
					ThemeDataStore.getInstance().addOnlineThemeSet(
							5100, onlineItem);
					ThemeDataStore.getInstance().addLocalThemeSet(
							6100, localItem);
				}
				break;
			}
			case MSG_LOAD_WALLPAPER_FILE: {
				File file = (File) msg.obj;
				ThemeStatus item = null;
				try {
					item = themeUtil.loadLocalWallpaperInfo(file, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (item != null) {
					ThemeDataStore.getInstance().addThemeStatus(
							1100, item);
					// After the wallpaper is added, other components are told through a
					// "wallpaper_download" broadcast that carries its themeId as "uid".
					Intent intent = new Intent("wallpaper_download");
					intent.putExtra("uid", item.themeId);
					StoreApplication.getContext().sendBroadcast(intent);
				}
				break;
			}
			case MSG_LOAD_FONT_FILE: {
				LocalItem existItem = (LocalItem) msg.obj;
				// keeps the passed item if reloading fails
				LocalItem item = existItem;
				try {
					// If existItem is null, reading its file throws inside the try, item stays
					// null, and nothing is added.
					item = themeUtil
							.loadLocalFontInfo(existItem, existItem.file, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (item != null) {
					ThemeDataStore.getInstance().addLocalItem(
							7100, item);
				}
				break;
			}
			case MSG_APPLY_THEME: {
				// Each apply case casts msg.obj to its own request class, so a sender that passes
				// a different object makes the cast throw on the main thread.
				ApplyThemeRequest request = (ApplyThemeRequest) msg.obj;
				themeUtil.applyTheme(request.theme, request.callback);
				break;
			}
			case MSG_APPLY_WALLPAPER: {
				ApplyWallpaperRequest request = (ApplyWallpaperRequest) msg.obj;
				// The two flags are passed on unchanged, and the util decides which screens get
				// the wallpaper.
				themeUtil.applyWallpaper(request.wallpaper, request.callback,
						request.forLockscreen, request.forHomescreen);
				break;
			}
			case MSG_APPLY_LOCKSCREEN: {
				ApplyLockscreenRequest request = (ApplyLockscreenRequest) msg.obj;
				themeUtil.applyLockscreen(request.lockscreen, request.callback);
				break;
			}
			case MSG_APPLY_ICON: {
				ApplyIconRequest request = (ApplyIconRequest) msg.obj;
				themeUtil.applyIcon(request.icon, request.callback);
				break;
			}
			case MSG_APPLY_FONT: {
				ApplyFontRequest request = (ApplyFontRequest) msg.obj;
				themeUtil.applyFont(request.font, request.callback);
				break;
			}
			case MSG_RESTORE_DEFAULT: {
				themeUtil.restoreDefaultTheme();
				break;
			}
			// This code does exactly the same as MSG_RESTORE_DEFAULT.
			case MSG_RESTORE_DEFAULT_ALT: {
				themeUtil.restoreDefaultTheme();
				break;
			}
			case MSG_MOVE_PRIORITY: {
				// Codes 51, 53 and 54 take request classes from different managers, but each one
				// carries a path and a callback for movePriority.
				ThemeManager3.PendingApply request = (ThemeManager3.PendingApply) msg.obj;
				themeUtil.movePriority(request.path, request.callback);
				break;
			}
			case MSG_MOVE_LOCKSCREEN_PRIORITY: {
				ThemeListManager.PendingCallback request = (ThemeListManager.PendingCallback) msg.obj;
				themeUtil.movePriority(request.path, request.callback);
				break;
			}
			case MSG_MOVE_ICON_PRIORITY: {
				ThemeManager.ThemePathMessage request = (ThemeManager.ThemePathMessage) msg.obj;
				themeUtil.movePriority(request.path, request.callback);
				break;
			}
			case MSG_LOAD_FONT_PATH: {
				// No scan reports a font's path the way the theme scans report 53 and 54, so the
				// font file is loaded here and the request reported at once.
				FontManager.FontPathMessage request = (FontManager.FontPathMessage) msg.obj;
				// There is no try/catch here, so an exception from loadLocalFontInfo reaches the
				// handler. The callback is called directly on the main thread, and only when the
				// load returns non-null.
				if (themeUtil.loadLocalFontInfo(null, new File(request.path), false) != null) {
					request.callback.onListResult(7100, 0, 1, true);
				}
				break;
			}
			default:
				break;
			}
			// The base Handler implementation does nothing, so this call has no effect on the
			// cases above.
			super.handleMessage(msg);
		}
	};

	/**
	 * The volatile field makes double-checked creation safe to publish, but the public constructor
	 * still allows other, separate instances.
	 */
	public static ThemeManager2 getInstance() {
		if (instance == null) {
			synchronized (ThemeManager2.class) {
				if (instance == null) {
					instance = new ThemeManager2();
				}
			}
		}
		return instance;
	}

	public ThemeManager2() {
		uiHandler = new Handler(Looper.getMainLooper());
		String channel = StoreApplication.getChannel();
		// The prefixes are tested in order, zte, coolpad, then alphago_, and any other channel
		// gets the base util. The channel must not be null.
		if (channel.startsWith("zte")) {
			themeUtil = new ZteThemeUtil();
		} else if (channel.startsWith("coolpad")) {
			themeUtil = new CoolpadThemeUtil();
		} else if (channel.startsWith("alphago_")) {
			themeUtil = new AlphaGoThemeUtil();
		} else {
			themeUtil = new BaseThemeUtil();
		}
	}

	public Handler getHandler() {
		return messageHandler;
	}

	/**
	 * In unity mode the default theme is read from "defaulttheme/default.theme" under the app's
	 * private "theme" directory, and otherwise from a fixed system path.
	 */
	private String getDefaultThemePath() {
		String path;
		if (StoreApplication.isUnityMode()) {
			String dir = StoreApplication.getContext()
					.getDir("theme", Context.MODE_PRIVATE).getAbsolutePath();
			path = dir + File.separator + "defaulttheme/default.theme";
		} else {
			path = "/system/lib/uitechno/theme/default.theme";
		}
		return path;
	}

	/**
	 * The request classes below only carry an apply call's arguments and its callback through
	 * msg.obj to the matching case.
	 */
	static class ApplyThemeRequest {
		public ThemeSet theme;
		public BaseThemeUtil.ApplyCallBack callback;

		public ApplyThemeRequest(ThemeSet theme, BaseThemeUtil.ApplyCallBack callback) {
			this.theme = theme;
			this.callback = callback;
		}
	}

	static class ApplyWallpaperRequest {
		public ThemeStatus wallpaper;
		public BaseThemeUtil.ApplyCallBack callback;
		public boolean forLockscreen;
		public boolean forHomescreen;

		public ApplyWallpaperRequest(ThemeStatus wallpaper, BaseThemeUtil.ApplyCallBack callback,
				boolean forLockscreen, boolean forHomescreen) {
			this.wallpaper = wallpaper;
			this.callback = callback;
			this.forLockscreen = forLockscreen;
			this.forHomescreen = forHomescreen;
		}
	}

	static class ApplyLockscreenRequest {
		public OnlineThemeSet lockscreen;
		public BaseThemeUtil.ApplyCallBack callback;

		public ApplyLockscreenRequest(OnlineThemeSet lockscreen,
				BaseThemeUtil.ApplyCallBack callback) {
			this.lockscreen = lockscreen;
			this.callback = callback;
		}
	}

	static class ApplyIconRequest {
		public LocalThemeSet icon;
		public BaseThemeUtil.ApplyCallBack callback;

		public ApplyIconRequest(LocalThemeSet icon, BaseThemeUtil.ApplyCallBack callback) {
			this.icon = icon;
			this.callback = callback;
		}
	}

	static class ApplyFontRequest {
		public LocalItem font;
		public BaseThemeUtil.ApplyCallBack callback;

		public ApplyFontRequest(LocalItem font, BaseThemeUtil.ApplyCallBack callback) {
			this.font = font;
			this.callback = callback;
		}
	}
}
