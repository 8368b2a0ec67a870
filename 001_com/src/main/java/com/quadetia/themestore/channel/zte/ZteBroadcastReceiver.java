/*
 * Receives the external-request and apply-done broadcasts whose action strings ZteThemeUtil
 * defines. An apply request is routed through applyFromExternal to the same managers the store's
 * screens use, with a callback that only logs errors. The theme-applied notice is re-sent under
 * the store's own action. Requests carry the item's uid and, for wallpapers, a set extra that
 * defaults to 1 (home only) when absent.
 */
package com.quadetia.themestore.channel.zte;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadetia.themestore.channel.base.BaseThemeUtil;
import com.quadetia.themestore.manager.ThemeListManager;
import com.quadetia.themestore.manager.ThemeManager;
import com.quadetia.themestore.manager.ThemeManager2;
import com.quadetia.themestore.manager.ThemeManager3;
import com.quadetia.themestore.manager.ThemeManager4;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeSet;
import com.quadetia.themestore.model.ThemeStatus;
import com.quadetia.themestore.util.ThemeConstants;
import com.quadetia.themestore.util.ThemeLog;

import java.io.File;

public class ZteBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		ThemeLog.debug("ZteBroadcastReceiver:" + action);
		// An external request names a local item by "uid" and applies it the way the store's own
		// screens do; the wallpaper, lockscreen and icon done actions are received but do nothing.
		if (ZteThemeUtil.ACTION_APPLY_THEME_FROM_EXTERNAL.equals(action)
				|| ZteThemeUtil.ACTION_APPLY_WALLPAPER_FROM_EXTERNAL.equals(action)
				|| ZteThemeUtil.ACTION_APPLY_LOCKSCREEN_FROM_EXTERNAL.equals(action)
				|| ZteThemeUtil.ACTION_APPLY_ICON_FROM_EXTERNAL.equals(action)) {
			applyFromExternal(action, intent.getStringExtra(ZteThemeUtil.COLUMN_UID),
					intent.getIntExtra("set", 1));
		} else if (ZteThemeUtil.ACTION_APPLY_THEME_DONE.equals(action)){
		    ThemeLog.debug("ZteBroadcastReceiver:HasReceivetheZTEBroadcast");
            // The forwarded intent carries only the store's own action, with no extras.
            Intent intent2 = new Intent("com.quadetia.themestore.zte.applythemedone");
            context.sendBroadcast(intent2);
		} else if (ZteThemeUtil.ACTION_APPLY_WALLPAPER_DONE.equals(action)) {
		    
		} else if (ZteThemeUtil.ACTION_APPLY_LOCKSCREEN_DONE.equals(action)) {
		    
		} else if (ZteThemeUtil.ACTION_APPLY_ICON_DONE.equals(action)) {

		}
	}

	/**
	 * Themes, lockscreens and icon packs are all .theme files under THEMES_DIR; wallpapers are
	 * .jpg or .png files under WALLPAPERS_DIR. "set" follows ZteThemeUtil.applyWallpaper: 0 home
	 * and lock, 1 home, 2 lock.
	 */
	private void applyFromExternal(String action, String uid, int set) {
		BaseThemeUtil util = ThemeManager2.getInstance().themeUtil;
		// A uid containing a slash is refused before any path is built, so a uid can only name a
		// file directly in THEMES_DIR or WALLPAPERS_DIR.
		if (uid != null && uid.indexOf('/') >= 0) {
			ThemeLog.debug("ZteBroadcastReceiver: no local item " + uid);
			return;
		}
		if (ZteThemeUtil.ACTION_APPLY_WALLPAPER_FROM_EXTERNAL.equals(action)) {
			// The data store's entry wins; the file is parsed only when the store has none.
			ThemeStatus wallpaper = ThemeDataStore.getInstance().findThemeStatus(uid);
			File file = new File(ThemeConstants.WALLPAPERS_DIR + uid + ".jpg");
			// .jpg is tried first, so when both files exist the .png is ignored.
			if (!file.exists()) file = new File(ThemeConstants.WALLPAPERS_DIR + uid + ".png");
			if (wallpaper == null && file.exists()) wallpaper = util.loadLocalWallpaperInfo(file, false);
			// set maps back to the two flags. 0 gives home and lock, 1 home only, and 2 lock only.
			// Any other value, such as 3, also gives both.
			if (wallpaper != null) ThemeManager4.getInstance().applyTheme(wallpaper, CALLBACK, set != 2, set != 1);
			// Returning here means a wallpaper found neither in the store nor on disk is dropped
			// without the log line the other kinds get.
			return;
		}
		ThemeSet theme = ThemeDataStore.getInstance().findThemeSet(uid);
		File file = new File(ThemeConstants.THEMES_DIR + uid + BaseThemeUtil.THEME_EXT);
		if (theme == null && file.exists()) theme = util.loadLocalThemeInfo(file, false, false);
		if (theme == null) {
			ThemeLog.debug("ZteBroadcastReceiver: no local item " + uid);
		} else if (ZteThemeUtil.ACTION_APPLY_THEME_FROM_EXTERNAL.equals(action)) {
			ThemeManager3.getInstance().applyThemeWithCallback(theme, CALLBACK);
		} else if (ZteThemeUtil.ACTION_APPLY_LOCKSCREEN_FROM_EXTERNAL.equals(action)) {
			// Lockscreens go to the list manager converted to an online set, while icons below go
			// through ThemeManager as a local set.
			ThemeListManager.getInstance().applyThemeAsync(theme.toOnline(), CALLBACK);
		} else {
			// Only the icon action reaches this branch, since wallpapers returned above and
			// onReceive calls here for four actions only.
			ThemeManager.getInstance().applyTheme(theme.toLocal(), CALLBACK);
		}
	}

	// No screen waits on an external request; the ROM hears back through its *_apply_done.
	private static final BaseThemeUtil.ApplyCallBack CALLBACK = new BaseThemeUtil.ApplyCallBack() {
		public void onApplyPreExecute() {}
		public void onApplySuccess(String path) {}
		public void onApplyFail() {}
		public void onError(String errorMsg) { ThemeLog.debug("ZteBroadcastReceiver: " + errorMsg); }
	};

}
