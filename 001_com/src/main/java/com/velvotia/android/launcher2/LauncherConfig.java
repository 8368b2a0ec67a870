/*
 * Holds the launcher's layout and behaviour settings as static fields shared by the whole process,
 * filled mostly from a density-specific XML config file. initialize() reads display metrics first
 * and then calls loadConfig(). loadConfig() copies a default config into a private directory on
 * first use, parses its item key/value pairs through loadProperties() and scales dimension values
 * by screen density. initialize() then derives the workspace top margin and cell counts from those
 * values. resolveAppType() maps package/activity pairs to an app type name, handing out each type
 * at most once through shared flags. Other helpers store the installed version in shared
 * preferences, read a theme's icon text colour, probe for particular activities and home
 * preferences, and set window flags so content can draw behind the system bars.
 */
package com.velvotia.android.launcher2;

import android.app.Activity;
import android.app.AppGlobals;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alphagolauncher.launcher.R;
import com.velvotia.android.launcher2.theme.ThemeFiles;
import com.velvotia.android.launcher2.theme.ThemeHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LauncherConfig {
	public static int workspaceIconHeight;
	public static int workspaceIconWidth;
	public static int workspaceIconTopPadding;
	
	public static int hotseatIconWidth;
	public static int hotseatIconHeight;
	public static int hotseatIconTopPadding;
	
	public static float iconTextSize;
	public static int themeIconSize;
	// Gap between icons on the workspace; the folder preview scales it with its icons.
	public static int iconSpacing;
	
	public static boolean hotseatHasTitle = false;
	public static String hotseatHasTitleKey = "hotseat_has_title";
	
	public static boolean hasSearcherButton = false;
	public static String hasSearcherButtonKey = "has_searcher_button";
	
	public static float screenDensity;
	public static int workspaceBottomMarginOffset;
	
	public static String phoneName = "";
	public static String phoneNameKey = "phone_name";
	
	public static int defaultCellCountX = 4;
	public static int defaultCellCountY = 4;
	
	public static boolean needFormatIcon = true;
	public static String needFormatIconKey = "need_format_icon";
	
	public static boolean isOriginal = true;
	public static String isOriginalKey = "is_original";
	
	public static String themeStyle = "";
	public static String themeStyleKey = "use_theme_style";
	
	public static int defaultHotseatCountX = 5;
	public static boolean screenSwitchover = false;
	public static String cfgDirName = "cfgdir";

	public static boolean customFlag = false;

	public static int workspaceTopPaddingOffset = 0;

	public static boolean showEnableLockscreenSetting = false;

	public static boolean defaultEnableChangeLockscreen = false;

    public static boolean showPullView = true;
    public static boolean enableCopyLauncherdb = false;
    /**
     * Numeric id for each app type name; the keys are the same strings resolveAppType can return.
     */
    public static HashMap<String, Integer> appTypeIds = new HashMap<String, Integer>() ;
    static {
	    appTypeIds.put("contacts", 2);
	    appTypeIds.put("mms", 1);
	    appTypeIds.put("dialer", 0);
	    appTypeIds.put("browser", 3);
    }
    /**
     * Each type maps to itself, so resolveAppType only ever returns one of these four strings or
     * null.
     */
    private static HashMap<String, String> appTypeNames = new HashMap<String, String>();
    static {
		  appTypeNames.put("contacts", "contacts");
		  appTypeNames.put("mms", "mms");
		  appTypeNames.put("dialer", "dialer");
		  appTypeNames.put("browser", "browser");
	}
    /**
     * Seeded with the launcher's own activity. parseBlackSet only adds to this set, so entries
     * from an earlier config load are kept when loadConfig runs again.
     */
    public static HashSet<String> blackSet = new HashSet<String>();
    public static String blackSetConfig = "";
    static {
	    blackSet.add("com.velvotia.android.launcher2.Launcher");
    }
    public static HashMap<String, String> titleModifications = new HashMap<String, String>();
    public static String modifyTitleSetConfig = "";
    static {
	    titleModifications.put("", "");
    }
    public static HashSet<String> ownPackages = new HashSet<String>();
    static {
	    ownPackages.add("com.alphagolauncher.launcher");
    }
    public static int screenHeight;
    public static int screenWidth;
    public static int iconTextColor;

    public static int workspaceCellWidth = 0;
    public static int workspaceCellHeight = 0;
    public static int cellLayoutLeftPadding = 0;
    public static int cellLayoutRightPadding = 0;
    public static int cellLayoutTopPadding = 0;
    public static int cellLayoutBottomPadding = 0;

    public static int hotseatLayoutLeftPadding = 0;
    public static int hotseatLayoutRightPadding = 0;
    public static int hotseatLayoutTopPadding = 0;
    public static int hotseatLayoutBottomPadding = 0;
    public static int hotseatCellWidth = 0;
    public static int hotseatCellHeight = 0;
    public static int workspaceScrollOverDistance = 0;
    public static int searchDropTargetBarHeight = 0;
    public static int dragTargetBarHeight = 0;
    public static int searchBarHeight = 0;
    public static boolean workspaceAllowOverScroll = true;
    public static int workspaceTopMargin = 0;
    public static int navigationBarHeight = 0;

    public static int swipeDurationShort = 350;
    public static int swipeDurationLong = 500;


    public static int versionCode;
    public static int savedLauncherVersion;
  
    /**
     * Each flag is set the first time its type is returned by resolveAppType and is never reset in
     * this class, so every type goes to the first matching app only.
     */
    private static boolean contactsLaunched = false;
    private static boolean dialerLaunched = false;
    private static boolean mmsLaunched = false;
    private static boolean browserLaunched = false;

	public static void initialize(Context context) {
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenDensity = context
				.getResources().getDisplayMetrics().density;
		iconTextColor = context.getResources().getColor(R.color.workspace_icon_text_color);
		// Must run after screenDensity is set, because loadConfig picks its file and scales every
		// size by that value. With density still 0, cfg1.5.xml would be chosen and every scaled
		// size would become 0.
		loadConfig(context);
		// hasSearcherButton, searchBarHeight and workspaceTopPaddingOffset are all set by
		// loadConfig, which is why this comes after it. Example: an 8 px resource with a search
		// bar of 48 at density 3 (144 px) and an offset of 0 gives 152.
		if(hasSearcherButton) {
			workspaceTopMargin = context.getResources().getDimensionPixelSize(R.dimen.workspace_top_margin) + searchBarHeight + workspaceTopPaddingOffset;
		} else {
			workspaceTopMargin = context.getResources().getDimensionPixelSize(R.dimen.workspace_top_margin);
		}
		// Passes the grid size read from the config, or the 4x4 field defaults if the config
		// failed before those keys were read.
		LauncherModel.setCellCounts(defaultCellCountX,defaultCellCountY);
		navigationBarHeight = getNavigationBarHeight(context);
	}
	/**
	 * Returns 0 when the platform has no navigation_bar_height dimen or when hasNavigationBar says
	 * there is no bar; otherwise returns the platform's height in pixels.
	 */
	private static int getNavigationBarHeight(Context context) {
		int result = 0;
		Resources res = context.getResources();
		int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			if (hasNavigationBar(context)) {
				result = res.getDimensionPixelSize(resourceId);
			}
		}
		return result;
	}


	/**
	 * Starts from the platform's config_showNavigationBar boolean, then lets a system property
	 * override it. "1" forces false, "0" forces true, and any other value, or a failed reflective
	 * call, keeps the resource result.
	 */
	private static boolean hasNavigationBar(Context context) {
		boolean hasNavigationBar = false;
		Resources rs = context.getResources();
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			hasNavigationBar = rs.getBoolean(id);
		}
		try {
			// SystemProperties is reached by reflection; any failure is only logged as a warning.
			Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
			if ("1".equals(navBarOverride)) {
				hasNavigationBar = false;
			} else if ("0".equals(navBarOverride)) {
				hasNavigationBar = true;
			}
		} catch (Exception e) {
			Log.w("LauncherCfg", e);
		}
		return hasNavigationBar;
	}
	
	public static boolean isMiui() {
		return themeStyle.equals("miui");
	}
	
	public static boolean isHuawei() {
		return themeStyle.equals("huawei");
	}
	
	/**
	 * phoneName and themeStyle come straight from the config, and these tests are case-sensitive.
	 * If the config lacked the key, the field is null and these calls throw.
	 */
	public static boolean isHuaweiDevice() {
		return phoneName.contains("huawei");
	}

	public static boolean isQuadetia() {
		return phoneName.contains("quadetia");
	}
	
	public static boolean needsFormatIcon() {
		return needFormatIcon;
	}

	/**
	 * Tries exact, case-insensitive package/activity pairs first, then substring rules in a fixed
	 * order, so the first rule that matches decides the type. A type whose flag is already set
	 * yields null, and so does anything that matches no rule. Example: the first call for
	 * com.android.dialer with activity com.android.dialer.TwelveKeyDialer returns "dialer". Every
	 * later dialer match, from any package, returns null.
	 */
	public static String resolveAppType(String pkg, String activity) {
		String appType = null;
		if (pkg.equalsIgnoreCase("com.android.dialer")
				&& activity.equalsIgnoreCase("com.android.dialer.TwelveKeyDialer")) {
			if (!dialerLaunched) {
				appType = appTypeNames.get("dialer");
				dialerLaunched = true;
			}

		} else if (pkg.equalsIgnoreCase("com.android.contacts")
				&& activity.equalsIgnoreCase("com.android.contacts.DialtactsContactsEntryActivity")) {
			if (!contactsLaunched) {
				appType = appTypeNames.get("contacts");
				contactsLaunched = true;
			}

		} else if (activity.equalsIgnoreCase("com.zenlalio.android.contacts.dial.DialActivity") && pkg.equalsIgnoreCase("com.android.mms")) {
			if (!dialerLaunched) {
				appType = appTypeNames.get("dialer");
				dialerLaunched = true;
			}
		} else {
				// a matching activity of this package ends the lookup, anything else falls through
				if (pkg.contains("com.zenlalio.coolmessage")){
						if (activity.contains(".mms")) {
							if (!mmsLaunched) {
								appType = appTypeNames.get("mms");
								mmsLaunched = true;
							}
							return appType;
						} else if (activity.contains(".contacts") && !activity.contains(".dial")){
								if (!contactsLaunched) {
									appType = appTypeNames.get("contacts");
									contactsLaunched = true;
								}
								return appType;
						} else if (activity.contains(".dial")) {
							if (!dialerLaunched) {
								appType = appTypeNames.get("dialer");
								dialerLaunched = true;
							}
							return appType;
						}
				}
				// Inside a messaging package, the activity name decides the type. Example:
				// com.android.mms with com.android.mms.ui.ConversationList contains neither
				// ".contacts" nor "dial", so the first such call returns "mms".
				if (pkg.contains(".mms")
						|| pkg.contains("com.google.android.apps.messaging")) {
					if (activity.contains(".contacts")) {
						if (!contactsLaunched) {
							appType = appTypeNames.get("contacts");
							contactsLaunched = true;
						}
					} else if (activity.contains("dial")) {
						if (!dialerLaunched) {
							appType = appTypeNames.get("dialer");
							dialerLaunched = true;
						}
					} else {
						if (!mmsLaunched) {
							appType = appTypeNames.get("mms");
							mmsLaunched = true;
						}
					}
				} else if (pkg.contains(".contacts") || activity.contains(".contacts")) {
					if (pkg.contains(".dial") || activity.contains(".dial")
							|| activity.contains("dial")) {
						if (!activity
								.equalsIgnoreCase("com.android.contacts.DialtactsContactsEntryActivity")) {
							if (!dialerLaunched) {
								appType = appTypeNames.get("dialer");
								dialerLaunched = true;
							}
						}
					} else if (activity.contains(".mms")) {
						if (!mmsLaunched) {
							appType = appTypeNames.get("mms");
							mmsLaunched = true;
						}
					} else {
						if (!contactsLaunched) {
							appType = appTypeNames.get("contacts");
							contactsLaunched = true;
						}
					}
				} else if (pkg.contains(".dial") || activity.contains(".dial")) {
					if (!dialerLaunched) {
						appType = appTypeNames.get("dialer");;
						dialerLaunched = true;
					}
				} else if (pkg.contains(".browser") || activity.contains(".browser")
						|| pkg.contains(".chrome")) {
					if (!browserLaunched) {
						appType = appTypeNames.get("browser");
						browserLaunched = true;
					}
				} else if (pkg.contains(".contacts")) {
					if (activity.contains(".mms")) {
						if (!mmsLaunched) {
							appType = appTypeNames.get("mms");
							mmsLaunched = true;
						}
					} else if (activity.contains("dial")) {
						if (!dialerLaunched) {
							appType = appTypeNames.get("dialer");
							dialerLaunched = true;
						}
					} else {
						if (!contactsLaunched) {
							appType = appTypeNames.get("contacts");
							contactsLaunched = true;
						}
					}
				}
		}
		return appType;
	}
	
	/**
	 * The saved version defaults to 0 when nothing was ever stored. MODE_MULTI_PROCESS makes the
	 * preferences be re-read so values written by other processes are seen.
	 */
	public static void loadVersionInfo(Context context){
		savedLauncherVersion = LauncherAppstate.getContext().getSharedPreferences(
				"launcher_info", Context.MODE_MULTI_PROCESS).getInt("launcher_version", 0);
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo ai = packageManager.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Read from the application's meta-data under a fixed key, replacing the "Launcher"
			// default.
			channel = ai.metaData.getString("IBIMUYUCHANNEL");

			PackageInfo pinfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = pinfo.versionCode;
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static String versionName = "";
	public static String channel = "Launcher";
	/**
	 * Writes synchronously with commit(), then mirrors the value in memory so getLauncherVersion()
	 * matches without another read. It must follow loadVersionInfo(), or it stores versionCode's
	 * default of 0.
	 */
	public static void saveLauncherVersion(){
		SharedPreferences prefs = LauncherAppstate.getContext().getSharedPreferences(
				"launcher_info", Context.MODE_MULTI_PROCESS);
		prefs.edit().putInt("launcher_version",versionCode ).commit();
		savedLauncherVersion = versionCode;
	}
	
	public static int getLauncherVersion() {
		return savedLauncherVersion;
	}
	
	public static int getVersionCode() {
		return versionCode;
	}
	
	/**
	 * Fields are filled in the order the keys are read. A missing or malformed key throws, the
	 * catch only logs it, and every field after that point keeps its previous value.
	 */
	public static void loadConfig(Context appContext) {
		HashMap<String, String> assetsProperties;
		InputStream assetsPropertiesStream = null;
		float dpi = screenDensity;
		String cfgFileName = "cfg.xml";
		// The file depends on screenDensity. Density 3.5 up to (not including) 4.0 uses
		// cfg3.5.xml, 1.5 or below uses cfg1.5.xml, and anything else, such as 2.0, 3.0 or 4.0,
		// uses cfg.xml.
		if(dpi>=3.5 && dpi<4.0){
			cfgFileName = "cfg3.5.xml";
		}else if (dpi<=1.5) {
			cfgFileName = "cfg1.5.xml";
		}
		String themePath = appContext.getDir(cfgDirName, Context.MODE_PRIVATE).getAbsolutePath();
		String themeCfgFilePath = themePath + "/" + cfgFileName;
		File cfgFile = new File(themeCfgFilePath);
		// copy the default config into the private config dir on first use
		try {
			// The file is copied only when no private copy exists, so an existing copy is never
			// refreshed. The source is a file in internal storage if present, otherwise the
			// bundled asset.
			if (!cfgFile.exists()) {
				File inMemoryCfgFile = new File(
						ThemeHelper.getInternalStoragePath(appContext) + "/"
								+ cfgFileName);
				if (inMemoryCfgFile.exists()) {
					assetsPropertiesStream = new FileInputStream(
							inMemoryCfgFile);
				} else {
					assetsPropertiesStream = appContext.getAssets().open(
							cfgFileName);
				}
				ThemeFiles.copyStream(assetsPropertiesStream, cfgFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (assetsPropertiesStream != null) {
				try {
					assetsPropertiesStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Cleared so that if opening the private copy throws, the finally below does not close the
		// first stream a second time.
		assetsPropertiesStream = null;
		assetsProperties = new HashMap<String, String>();
		try {
			assetsPropertiesStream = new FileInputStream(cfgFile);
			loadProperties(assetsPropertiesStream, assetsProperties);
			// When the verifier does not report success, icon formatting is forced on and the
			// config value is ignored.
			if(!LauncherAppstate.verifier.isVerified()){
				needFormatIcon = true;
			}else{
				// get returns null for a missing key, and calling equals on it throws into the
				// catch below.
				needFormatIcon = assetsProperties.get(needFormatIconKey).equals(
						"true");
			}
			isOriginal = assetsProperties.get(isOriginalKey).equals(
					"true");
			hotseatHasTitle = assetsProperties.get(hotseatHasTitleKey).equals(
					"true");
			hasSearcherButton = assetsProperties.get(hasSearcherButtonKey).equals(
					"true");
			themeStyle = assetsProperties.get(themeStyleKey);
			phoneName = assetsProperties.get(phoneNameKey);
			defaultCellCountX = Integer.parseInt(assetsProperties.get("default_cell_count_x"));
			defaultCellCountY = Integer.parseInt(assetsProperties.get("default_cell_count_y"));
			defaultHotseatCountX = Integer.parseInt(assetsProperties.get("default_hotseat_count_x"));
			
			// Config sizes are in density-independent units and become pixels here, with
			// truncation. Example: 48 at density 3.0 gives 144, and 45 at density 1.5 gives 67.5,
			// stored as 67.
			workspaceIconHeight = (int) (Integer.parseInt((String) assetsProperties
					.get("workspace_icon_height")) * dpi);
			workspaceIconWidth = (int) (Integer.parseInt((String) assetsProperties
					.get("workspace_icon_width")) * dpi);
			workspaceIconTopPadding = (int) (Integer.parseInt((String) assetsProperties
					.get("workspace_icon_top_padding")) * dpi);
			
			hotseatIconWidth = (int) (Integer.parseInt((String) assetsProperties
					.get("hotseat_icon_width")) * dpi);
			hotseatIconHeight = (int) (Integer.parseInt((String) assetsProperties
					.get("hotseat_icon_height")) * dpi);
			hotseatIconTopPadding = (int) (Integer.parseInt((String) assetsProperties
					.get("hotseat_icon_top_padding")) * dpi);
			
			// The text size is stored unscaled, unlike the sizes around it.
			iconTextSize = Float.parseFloat((String) assetsProperties.get("icon_text_size"));
			
			themeIconSize = (int) (Integer.parseInt((String) assetsProperties.get("theme_icon_size")) * dpi);

			workspaceCellWidth = (int) (Integer.parseInt((String) assetsProperties.get("workspace_cell_width"))*dpi);
			workspaceCellHeight = (int) (Integer.parseInt((String) assetsProperties.get("workspace_cell_height"))*dpi);
			hotseatCellWidth = (int) (Integer.parseInt((String) assetsProperties.get("hotseat_cell_width"))*dpi);
			hotseatCellHeight = (int) (Integer.parseInt((String) assetsProperties.get("hotseat_cell_height"))*dpi);
			cellLayoutLeftPadding = (int) (Integer.parseInt((String) assetsProperties.get("cell_layout_left_padding"))*dpi);
			cellLayoutRightPadding = (int) (Integer.parseInt((String) assetsProperties.get("cell_layout_right_padding"))*dpi);
			cellLayoutTopPadding = (int) (Integer.parseInt((String) assetsProperties.get("cell_layout_top_padding"))*dpi);
			cellLayoutBottomPadding = (int) (Integer.parseInt((String) assetsProperties.get("cell_layout_bottom_padding"))*dpi);
			workspaceBottomMarginOffset = (int) (Integer.parseInt((String) assetsProperties.get("workspace_bottom_margin_offset")) * dpi);
			hotseatLayoutLeftPadding = (int) (Integer.parseInt((String) assetsProperties.get("hotseat_layout_left_padding"))*dpi);
			hotseatLayoutRightPadding = (int) (Integer.parseInt((String) assetsProperties.get("hotseat_layout_right_padding"))*dpi);
			hotseatLayoutTopPadding = (int) (Integer.parseInt((String) assetsProperties.get("hotseat_layout_top_padding"))*dpi);
			hotseatLayoutBottomPadding = (int) (Integer.parseInt((String) assetsProperties.get("hotseat_layout_bottom_padding"))*dpi);
			// parseBoolean returns false for null, so a missing boolean key does not throw, unlike
			// the integer keys.
			screenSwitchover = Boolean.parseBoolean((String) assetsProperties.get("screen_switchover"));
            // This distance is kept as read, without density scaling.
            workspaceScrollOverDistance = Integer.parseInt((String) assetsProperties.get("workspace_scroll_over_distance"));
            searchDropTargetBarHeight = (int) (Integer.parseInt((String) assetsProperties.get("search_drop_target_bar_height"))*dpi);
            dragTargetBarHeight = (int) (Integer.parseInt((String) assetsProperties.get("drag_target_bar_height"))*dpi);
            searchBarHeight = (int) (Integer.parseInt((String) assetsProperties.get("search_bar_height"))*dpi);
            workspaceAllowOverScroll = Boolean.parseBoolean((String) assetsProperties.get("workspace_allow_over_scroll"));
			workspaceTopPaddingOffset = (int) (Integer.parseInt((String) assetsProperties.get("workspace_top_padding_offset"))*dpi);

			// A missing black_set gives null, and parseBlackSet then throws into the catch.
			blackSetConfig = (String) assetsProperties.get("black_set");
			parseBlackSet();
			modifyTitleSetConfig = (String) assetsProperties.get("modify_title_set");
			parseModifyTitleSet();

			showEnableLockscreenSetting = Boolean.parseBoolean((String) assetsProperties.get("show_enable_lockscreen_setting"));
			defaultEnableChangeLockscreen = Boolean.parseBoolean((String) assetsProperties.get("default_enable_change_lockscreen"));

			showPullView = Boolean.parseBoolean((String) assetsProperties.get("show_pull_view"));
			enableCopyLauncherdb = Boolean.parseBoolean((String) assetsProperties.get("enable_copy_launcherdb"));
			iconSpacing = (int) (Integer.parseInt((String) assetsProperties.get("icon_spacing")) * dpi);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (assetsPropertiesStream != null) { 
				try {
					assetsPropertiesStream.close();
				} catch (IOException e) {
				}
			}
			// The map is local and cleared only after all values have been copied into fields.
			assetsProperties.clear();
		}
	}
	
	/**
	 * Collects the key and value attributes of each item element into the given map. Keys are
	 * trimmed but values are not; elements with an empty or missing key are skipped, a missing
	 * value is stored as null, and a repeated key keeps its last value. A parse error is logged
	 * and the map keeps whatever was read before it.
	 */
	public static void loadProperties(
			InputStream propertiesFileStream,
			final HashMap<String, String> properties) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(propertiesFileStream,
					new DefaultHandler() {
						@Override
						public void startElement(String uri, String localName,
								String name, Attributes attributes)
								throws SAXException {
							super.startElement(uri, localName, name, attributes);
							if ("item".equals(name)) {
								String key = attributes.getValue("key");
								String value = attributes.getValue("value");
								if (!TextUtils.isEmpty(key)) {
									properties.put(key.trim(), value);
								}
							}
						}
					});
		} catch (Exception e) {
			Log.e("LauncherCfg", "loadThemeProperties fail: " + e);
		}
	}

	/**
	 * Adds each ";"-separated entry of blackSetConfig to blackSet. Example: "a.b.C;d.e.F;" adds
	 * two entries, because split drops trailing empty strings; "a;;b" also adds an empty string.
	 */
	private static void parseBlackSet() {
		if (blackSetConfig.length() > 0) {
			String[] strings = blackSetConfig.split(";");
			if (strings != null && strings.length != 0) {
				for (int i = 0; i < strings.length; ++i) {
					blackSet.add(strings[i]);
				}
			}
		}
	}

	/**
	 * Reads ";"-separated old:new pairs into titleModifications and stops at the first entry that
	 * does not split into exactly two parts. Example: "x:y;bad;z:w" stores only x to y, and
	 * "a:b:c" stores nothing.
	 */
	private static void parseModifyTitleSet() {
		if (modifyTitleSetConfig.length() > 0) {
			String[] strings = modifyTitleSetConfig.split(";");
			if (strings != null && strings.length != 0) {
				for (int i = 0; i < strings.length; ++i) {
					String[] map = strings[i].split(":");
					if (map.length != 2) break;

					titleModifications.put(map[0], map[1]);
				}
			}
		}
	}

	/**
	 * Runs only when the current theme directory holds launcher.xml. If the colour key is missing
	 * or not valid hex, the exception is logged and iconTextColor keeps its previous value.
	 */
	public static void loadIconTextColor() {
		String themePath = ThemeHelper.getThemeDirectory(LauncherAppstate.getContext());
		String launcherCfgFilePath = themePath + "/launcher.xml";
		File launcherCfgFile = new File(launcherCfgFilePath);
		if (launcherCfgFile.exists()) {
			HashMap<String, String> assetsProperties;
			InputStream assetsPropertiesStream = null;
			assetsProperties = new HashMap<String, String>();
			try {
				assetsPropertiesStream = new FileInputStream(launcherCfgFile);
				loadProperties(assetsPropertiesStream, assetsProperties);
				// Parsed as hex and narrowed to an int, so an eight-digit colour starting ff keeps
				// its alpha byte. A six-digit value
				// gives alpha 0.
				iconTextColor = (int) Long.parseLong(assetsProperties.get("launcher_icon_textcolor"), 16);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (assetsPropertiesStream != null) {
					try {
						assetsPropertiesStream.close();
					} catch (IOException e) {
					}
				}
				assetsProperties.clear();
			}
		}
	}
	
	/**
	 * True only when this exact activity inside com.android.settings resolves; any exception
	 * counts as not found.
	 */
	public static boolean hasOppoSettings(PackageManager packageManager) {
		boolean hasOppoSettings = false;
		try {
			Intent intent = new Intent();
			intent.setClassName("com.android.settings",
					"com.oppo.settings.SettingsActivity");
			if (packageManager.resolveActivity(intent, 0) != null)
				hasOppoSettings = true;
		} catch (Exception exception) {
		}
		return hasOppoSettings;
	}
	
	/**
	 * Same probe as above, for a different settings activity.
	 */
	public static boolean hasHuaweiSettings(PackageManager packageManager) {
		boolean hasHuaweiSettings = false;
		try {
			Intent intent = new Intent();
			intent.setClassName("com.android.settings",
					"com.android.settings.HWSettings");
			if (packageManager.resolveActivity(intent, 0) != null)
				hasHuaweiSettings = true;
		} catch (Exception exception) {
		}
		return hasHuaweiSettings;
	}

	/**
	 * Different window setups for API 21 and later and for API 19–20; on older versions nothing
	 * changes.
	 */
	public static void applyImmersiveMode(Activity activity, View rootView,
			boolean handleNavigationBar) {
		if (Build.VERSION.SDK_INT >= 21) {
			activity.getWindow().setFlags(
					Integer.MIN_VALUE,
					Integer.MIN_VALUE);
			// This edits the window's current attributes in place; it is not passed back through
			// setAttributes here.
			activity.getWindow().getAttributes().systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			rootView.setSystemUiVisibility(1024);
			// Runs after the flags above and clears both translucent flags, so on API 21 and later
			// transparency comes from bar colours instead.
			applyDrawsSystemBars(activity, handleNavigationBar);
		} else if (Build.VERSION.SDK_INT >= 19) {
			activity.getWindow().setFlags(
					Integer.MIN_VALUE,
					Integer.MIN_VALUE);
			// On API 19–20 there are no bar colour setters, so a translucent status bar is used
			// instead.
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			activity.getWindow().getAttributes().systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		}
	}
	
	/**
	 * Every step sits in one try block, so any reflective failure silently leaves the steps that
	 * already ran in effect.
	 */
	private static void applyDrawsSystemBars(Activity activity, boolean handleNavigationBar) {
		if (Build.VERSION.SDK_INT >= 21)
			try {
				activity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
								| WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				// The flag value is looked up by name at run time rather than taken from a
				// compile-time constant.
				Field field = WindowManager.LayoutParams.class
						.getField("FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS");
				activity.getWindow().addFlags(field.getInt(null));
				Method method = Window.class.getDeclaredMethod(
						"setStatusBarColor",
						Integer.TYPE);
				// Colour 0 has zero alpha, which makes the status bar fully transparent. The
				// navigation bar is changed only when the caller asks for it.
				method.invoke(activity.getWindow(), 0);
				if (handleNavigationBar) {
					method = Window.class.getDeclaredMethod(
							"setNavigationBarColor",
							Integer.TYPE);
					method.invoke(activity.getWindow(), 0);
				}
			} catch (Exception exception) {
			}
	}

	/**
	 * True when this package has at least one preferred activity for the MAIN/HOME/DEFAULT filter;
	 * any failure of the call gives false.
	 */
	public static boolean hasPreferredHomeActivity(Context ctx) {
		boolean hasPreferredHomeActivity = false;
		try {
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
			intentFilter.addCategory(Intent.CATEGORY_HOME);
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			List<IntentFilter> intentFilterList = new ArrayList<IntentFilter>();
			intentFilterList.add(intentFilter);

			List<ComponentName> componentNameList = new ArrayList<ComponentName>();

			// Fills componentNameList with this package's preferred activities that match the
			// filters in the list.
			AppGlobals
					.getPackageManager().getPreferredActivities(
							intentFilterList, componentNameList,
							ctx.getPackageName());
			if (componentNameList.size() > 0) {
				hasPreferredHomeActivity = true;
			}

		} catch (Exception e) {
		}

		return hasPreferredHomeActivity;

	}

	public static boolean isLollipopOrLater() {
		return Build.VERSION.SDK_INT >= 21;
	}

}
