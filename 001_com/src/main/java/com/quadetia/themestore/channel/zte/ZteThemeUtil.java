/*
 * Extends the base apply logic so each of its four apply overrides also announces itself by
 * broadcast. Each sends a ready-to-apply action carrying the item's uid, then passes the same
 * arguments to the base implementation and returns its result. The constants name the actions,
 * columns and content URIs shared with ZteBroadcastReceiver, which handles the external-request
 * and apply-done actions.
 */
package com.quadetia.themestore.channel.zte;

import android.content.Intent;
import android.net.Uri;

import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.model.LocalThemeSet;
import com.quadetia.themestore.model.OnlineThemeSet;
import com.quadetia.themestore.model.ThemeSet;
import com.quadetia.themestore.model.ThemeStatus;
import com.quadetia.themestore.channel.base.BaseThemeUtil;
import com.quadetia.themestore.view.widget.FullScreenProgressDialog;

public class ZteThemeUtil extends BaseThemeUtil {
	
	public static final Uri LOCAL_THEME;

	public static final Uri LOCAL_ICON;

	public static final Uri LOCAL_WALLPAPER;

	public static final Uri LOCAL_LOCKSCREEN;

	public static final String COLUMN_UID= "uid";

	public static final String COLUMN_TITLE = "title";

	public static final String COLUMN_THUMBNAIL_PATH = "thumbnail_path";

	public static final String COLUMN_PATH = "path";

	public static final String THEMESTORE_CONTENT_URI = "content://com.quadetia.themestore";

	public static final String ACTION_DOWNLOAD_THEME = "theme_download";

	public static final String ACTION_DOWNLOAD_ICON = "icon_download";

	public static final String ACTION_DOWNLOAD_WALLPAPER = "wallpaper_download";

	public static final String ACTION_DOWNLOAD_LOCKSCREEN = "lockscreen_download";

	public static final String ACTION_DELETE_THEME = "theme_delete";

	public static final String ACTION_DELETE_ICON = "icon_delete";

	public static final String ACTION_DELETE_WALLPAPER = "wallpaper_delete";

	public static final String ACTION_DELETE_LOCKSCREEN = "lockscreen_delete";

	public static final String ACTION_APPLY_THEME_DONE = "theme_apply_done";

	public static final String ACTION_APPLY_ICON_DONE = "icon_apply_done";

	public static final String ACTION_APPLY_WALLPAPER_DONE = "wallpaper_apply_done";

	public static final String ACTION_APPLY_LOCKSCREEN_DONE = "lockscreen_apply_done";

	// 开始应用
	public static final String ACTION_APPLY_THEME = "theme_ready_to_apply";

	public static final String ACTION_APPLY_WALLPAPER = "wallpaper_ready_to_apply";

	public static final String ACTION_APPLY_LOCKSCREEN = "lockscreen_ready_to_apply";

	public static final String ACTION_APPLY_ICON = "icon_ready_to_apply";

	/**
	 * These four actions arrive from outside and are handled by ZteBroadcastReceiver using the uid
	 * column and, for wallpapers, the set extra.
	 */
	public static final String ACTION_APPLY_THEME_FROM_EXTERNAL = "external_request_apply_theme";

	public static final String ACTION_APPLY_WALLPAPER_FROM_EXTERNAL = "external_request_apply_wallpaper";

	public static final String ACTION_APPLY_LOCKSCREEN_FROM_EXTERNAL = "external_request_apply_lockscreen";

	public static final String ACTION_APPLY_ICON_FROM_EXTERNAL = "external_request_apply_icon";
	
	static {
		LOCAL_THEME = Uri.parse(THEMESTORE_CONTENT_URI + "/local_theme");
		LOCAL_ICON = Uri.parse(THEMESTORE_CONTENT_URI + "/local_icon");
		LOCAL_WALLPAPER = Uri.parse(THEMESTORE_CONTENT_URI + "/local_wallpaper");
		LOCAL_LOCKSCREEN = Uri.parse(THEMESTORE_CONTENT_URI + "/local_lockscreen");
	}
	
	private FullScreenProgressDialog mProgressDialog;
	
	@Override
	public boolean applyTheme(ThemeSet theme, ApplyCallBack callback) {
		// onApplyPreExecute runs before both the broadcast and the base class's apply.
		callback.onApplyPreExecute();
		Intent intent = new Intent(ACTION_APPLY_THEME);
		intent.putExtra(COLUMN_UID, theme.themeId);
		// sendBroadcast only queues the intent and does not wait for receivers or for the apply
		// itself.
		StoreApplication.getContext().sendBroadcast(intent);
		
		return super.applyTheme(theme, callback);
	}
	
	@Override
	public boolean applyWallpaper(ThemeStatus theme, ApplyCallBack callback, boolean applyHome,
			boolean applyLock) {
		Intent intent = new Intent(ACTION_APPLY_WALLPAPER);
		intent.putExtra(COLUMN_UID, theme.themeId);

		// set encodes the targets: both gives 0, lock only gives 2, and home only or neither gives
		// 1. For example, applyHome false and applyLock false still send 1.
		int set = 1;
		if (applyHome && applyLock) {
			set = 0;
		} else if (!applyHome && applyLock) {
			set = 2;
		}
		intent.putExtra("set", set);

		StoreApplication.getContext().sendBroadcast(intent);
		
		return super.applyWallpaper(theme, callback, applyHome, applyLock);
	}
	
	@Override
	public boolean applyLockscreen(OnlineThemeSet lockscreen,
			ApplyCallBack callback) {
		callback.onApplyPreExecute();
		Intent intent = new Intent(ACTION_APPLY_LOCKSCREEN);
		intent.putExtra(COLUMN_UID, lockscreen.themeId);
		StoreApplication.getContext().sendBroadcast(intent);
		
		return super.applyLockscreen(lockscreen, callback);
	}

	@Override
	public boolean applyIcon(LocalThemeSet icon, ApplyCallBack callback) {
		callback.onApplyPreExecute();
		Intent intent = new Intent(ACTION_APPLY_ICON);
		intent.putExtra(COLUMN_UID, icon.themeId);
		StoreApplication.getContext().sendBroadcast(intent);
		
		// Returns the base class's result unchanged; the broadcast has already gone out whether or
		// not that apply succeeds.
		return super.applyIcon(icon, callback);
	}
}
