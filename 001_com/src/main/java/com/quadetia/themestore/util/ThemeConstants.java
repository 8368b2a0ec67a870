package com.quadetia.themestore.util;

import android.os.Environment;

/**
 * Store directories (each ends with "/", so file names are joined straight on) and the entry
 * flags that StoreApi.refreshEntry reads from App/App/Entry.
 */
public class ThemeConstants {

	public static String BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ThemeStore/";
	// The download directories match StoreUtil.ensureCategoryDir: themes, lockscreens and icon
	// packs all arrive as type 1 (.theme) files.
	public static String THEMES_DIR = BASE_DIR + "themes/";
	public static String WALLPAPERS_DIR = BASE_DIR + "wallpaper/";
	public static String LOCKSCREENS_DIR = BASE_DIR + "lockscreen/";
	public static String ICONS_DIR = BASE_DIR + "icons/";
	public static String FONTS_DIR = BASE_DIR + "fonts/";
	public static String CACHE_DIR = BASE_DIR + "cache/";
	public static String LOCALELEMENT_COVER_DIR = BASE_DIR + "cover/";
	public static String BEHAVIOR_DIR = BASE_DIR + "behavior/";
	public static String LOG_DIR = BASE_DIR + "log/";

	// App/App/Entry: wallpaper.is_h5 / url
	public static boolean WALLPAPER_IS_H5 = false;
	public static String WALLPAPER_H5_URL = "";
	// font.is_h5 / url
	public static boolean FONT_IS_H5 = false;
	public static String FONT_H5_URL = "";
	// ring.is_h5 / url
	public static boolean RING_IS_H5 = false;
	public static String RING_H5_URL = "";
	// kuala: Koala ads on
	public static boolean KOALA_ADS_ENABLED = false;
	// zkads: native ads on
	public static boolean ZK_ADS_ENABLED = false;
}
