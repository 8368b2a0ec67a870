/*
 * Gathers static helpers and constants used by the store's download code: directory and file-name
 * constants, size and date formatting, MD5 hex hashing, collision-free file naming, file sorting,
 * cached network state, HTTP fetching with gzip-aware text reading, bitmap download, decode and
 * save, keyboard and ListView tweaks, and two shared executors. The network flags
 * NETWORK_CONNECTED, WIFI_CONNECTED and ROAMING are static caches that only the refresh methods
 * recompute, and the query methods read them first. openHttpStream hands its body stream to
 * callers such as downloadBitmap, which must close it. Most helpers swallow their exceptions and
 * return null, an empty string, false or a fallback value, so callers have to check results rather
 * than catch errors.
 */
package com.quadetia.themestore.download;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.util.SignUtil;
import com.quadetia.themestore.util.ThemeConstants;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringBufferInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so the cached network flags, the random generator and both executors
 * are shared by every caller in the process.
 */
public class StoreUtil {
    public static final String WALLPAPER_FILE_PREFIX = "Wallpaper_";

    public static final String WALLPAPER_SORT_PREFIX = "Wallpapersort_";

    public static final String WALLPAPER_SORT_CACHE_KEY = "key_cache_wallpaper_sort";

    public static final int DEFAULT_SORT = 0;

    public static final int SORT_BY_NAME = DEFAULT_SORT + 1;

    public static final int SORT_BY_DATE = DEFAULT_SORT + 2;

    public static final String HOST_APP_PACKAGE = "com.zenlalio.android.coolshow";

    public static final int REQUIRED_VERSION_CODE = 0x00000051;

    /**用于存储validate信息*/
    public static final String VALIDATE_KEY = "validate";

    /**用于存储client id*/
    public static final String CLIENT_ID_KEY = "client_id";

    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_DONE = 2;

    /**
     * Private and never assigned anywhere in this class, so isStartupDone reports false and
     * isFirstLaunch reports true.
     */
    private static boolean STARTUP_DONE = false;
    private static boolean FIRST_LAUNCH = true;

    /**
     * SHOW_HOST is baked into the statistics and setting URLs below when the class initialises.
     */
    public static final String SHOW_HOST = "showcase.example";
    public static final String MIRROR_HOST = "mirror.showcase.example";
    /**
     * Joined into SETTING_URL_IP, which reaches the setting service by address instead of by host
     * name.
     */
    public static final String SETTING_SERVER_IP = "203.0.113.10";
    public static final String BACKUP_SERVER_IP = "203.0.113.11";
    public static final String INTEGRAL_HOST = "points.example";
    public static final String TEST_HOST = "staging.example";

    public static final int SORT_TYPE_SIZE = 0x00000001;
    public static final int SORT_TYPE_DATE = 0x00000002;
    public static final int SORT_TYPE_NAME = 0x00000003;

    public static final int STYLE_TWO = 2;
    public static final int STYLE_THREE = 3;

    public static final int MAX_CACHE_COUNT = 10;
    /**
     * 判断删除了系统壁纸的标记key
     */
    public static final String DELETED_SYSTEM_WALLPAPER_KEY = "deleted_system_wallpaper";

    public static final int TRANSFER_IDLE = 0;
    public static final int TRANSFER_ACTIVE = 1;
    public static final int SCREEN_OFF = 0;
    public static final int SCREEN_ON = 1;

    /** Fallback address when no IP address is found. */
    public static final String DEFAULT_IP = "0.0.0.0";

    public static final String BUILD_DISPLAY_ID_PROP = "ro.build.display.id";

    public static final String BUILD_INCREMENTAL_PROP = "ro.build.version.incremental";

    public static final String BUILD_UI_VERSION_PROP = "ro.build.uiversion";

    public static final String EXTERNAL_SD_PATH = "/external_sd";

    /**
     * The category folder names from here to FONTS_DIR are appended to a base path with no
     * separator by ensureCategoryDir, so that base must already end with a separator.
     */
    public static final String IMG_CACHE_DIR = "img_cache";

    public static final String JSON_CACHE_DIR = "json_data_cache";

    public static final String FONT_CACHE_DIR = "font_cache";

    public static final String THEME_USER_DIR = "theme_user";

    public static final String WALLPAPER_USER_DIR = "wallpaper_user";

    public static final String WALLPAPER_THUMB_DIR = "wallpaper_thumb";

    public static final String WALLPAPER_DIR = "wallpaper";

    public static final String THEMES_DIR = "themes";

    public static final String APK_DIR = "apk";

    public static final String RINGTONES_DIR = "ringtones";

    public static final String NOTIFICATIONS_DIR = "notifications";

    public static final String ALARMS_DIR = "alarms";

    public static final String LOCKSCREEN_DIR = "lockscreen";

    public static final String LIVE_WALLPAPER_DIR = "live_wallpaper";

    public static final String FONTS_DIR = "fonts";

    public static final String UDISK_PATH = "/udisk";

    public static final String THEME_FILE_PREFIX = "Theme_";

    public static final String THEME_SORT_PREFIX = "Themesort_";

    public static final String THEME_SORT_CACHE_KEY = "key_cache_theme_sort";

    public static final String FONT_FILE_PREFIX = "Font_";

    public static final String OPERATOR_MODE_PROP = "persist.yulong.operators.mode";
    public static final String OPERATOR_PROP = "persist.yulong.allmode.operator";
    public static final String THEME_RECORD_FILE = ".download_theme_record";

    public static final String DOWNLOAD_RECORD_FILE = ".download_record";

    public static final int OPERATOR_NONE = 0;
    public static final int OPERATOR_MOBILE = 1;
    public static final int OPERATOR_UNICOM = 2;
    public static final int OPERATOR_TELECOM = 3;
    public static final int OPERATOR_MODE_MOBILE = 1;
    public static final int OPERATOR_MODE_UNICOM = 2;
    public static final int OPERATOR_MODE_TELECOM = 3;

    public static final int NOT_SUPPORTED = 0;
    public static final int SUPPORTED = 1;

    public static final int NO_VALUE = -1;
    public static final int STATUS_NONE = 0;
    public static final int STATUS_OK = 1;

    /**
     * Both constants alias the same ThemeConstants base directory, so store files and downloads
     * share one root.
     */
    public static final String STORE_BASE_DIR = ThemeConstants.BASE_DIR;
    public static final String DOWNLOAD_BASE_DIR = ThemeConstants.BASE_DIR;

    private static final String LOG_TAG = "Util";
    /**
     * DecimalFormat instances are not thread-safe; these four are shared, which is why formatSize
     * is synchronized.
     */
    private static final DecimalFormat GB_FORMAT = new DecimalFormat(
            "0.00 GB");
    private static final DecimalFormat MB_FORMAT = new DecimalFormat(
            "0.00 MB");
    private static final DecimalFormat KB_FORMAT = new DecimalFormat("0 KB");
    private static final DecimalFormat BYTE_FORMAT = new DecimalFormat("0 B");
    /**
     * Lower-case lookup table indexed by a four-bit value, used by bytesToHex.
     */
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    public static final int OPTION_OFF = 0;
    public static final int OPTION_ON = 1;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_17 = 17;
    public static final int CODE_21 = 21;
    public static final int CODE_F000 = 0xF000;
    public static final int CODE_F001 = 0xF001;
    public static final int CODE_F030 = 0xF030;
    public static final int CODE_F031 = 0xF031;
    public static final int CODE_18 = 18;
    /**
     * Seeded from uptime and used by uniqueFilePath to make random jumps between candidate suffix
     * numbers.
     */
    public static Random RANDOM = new Random(SystemClock.uptimeMillis());
    /**
     * SERVICE_PATH is not final, but the URL strings below are built once at class initialisation,
     * so changing it later does not change them.
     */
    public static String SERVICE_PATH = "/service";
    public static String STATIS_URL = "http://" + SHOW_HOST
            + SERVICE_PATH + "/statis.php?";
    public static String MSTATIS_URL = "http://" + SHOW_HOST
            + SERVICE_PATH + "/mstatis.php?";
    public static String ADSTATIS_URL = "http://" + SHOW_HOST
            + SERVICE_PATH + "/adstatis.php?";

    public static final String SETTING_URL = "http://" + SHOW_HOST
            + SERVICE_PATH + "/setting.php?";
    public static final String SETTING_URL_IP = "http://"
            + SETTING_SERVER_IP + SERVICE_PATH + "/setting.php";

    public static void reportEvent(String category, int param1, int param2,
                                   int param3, int param4, Context context) {
    }

    public static void reportTimedEvent(int category, int param1, long param2,
                                        int param3, Context context) {
    }

    public static void reportWithDefaults(String category, String event,
                                          int params2, int params3, int params4,
                                          int params5, int params6) {
        // Passes 0 for the last two arguments of reportEventFull.
        reportEventFull(category, event, params2, params3,
                params4, params5, params6, 0, 0);
    }

    public static void reportEventFull(String category, String action,
                                       int label, int long1, int long2, int long3, int long4,
                                       int i2, int i3) {
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Sizes are derived from the core count; on a 4-core device MAX_POOL_SIZE is 9, which fixes
     * the size of THREAD_POOL.
     */
    private static final int CPU_COUNT = Runtime.getRuntime()
            .availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Cached result of refreshNetworkState; isNetworkAvailable refreshes it only while it is
     * false.
     */
    private static boolean NETWORK_CONNECTED = false;
    private static int CACHED_SIM_STATE = NO_VALUE;
    /**
     * Written only by refreshRoamingState and read by isRoaming.
     */
    private static boolean ROAMING = false;
    /**
     * Cached result of refreshWifiState; isWifiConnected refreshes it only while it is false.
     */
    private static boolean WIFI_CONNECTED = false;
    /**
     * Fixed pool of MAX_POOL_SIZE threads; daemon threads do not keep the process alive, and the
     * maximum priority lets these tasks compete strongly with the UI thread.
     */
    public static final Executor THREAD_POOL = Executors.newFixedThreadPool(
            MAX_POOL_SIZE, new ThreadFactory() {

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r);
                    thread.setDaemon(true);
                    thread.setPriority(Thread.MAX_PRIORITY);
                    return thread;
                }
            });
    /**
     * One worker thread, so tasks run strictly in submission order and never overlap; the low
     * priority and fixed name mark it as a background cache updater.
     */
    public static final Executor SINGLE_THREAD_POOL = Executors
            .newSingleThreadExecutor(new ThreadFactory() {

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r);
                    thread.setDaemon(true);
                    thread.setPriority(Thread.MIN_PRIORITY);
                    thread.setName("single_thread_update_cached_json");
                    return thread;
                }
            });

    public static SSLContext SSL_CONTEXT = null;

    /**
     * Queries the host package named by HOST_APP_PACKAGE, not the calling app, and returns -1 when
     * that package is not installed.
     */
    public static int getAppVersionCode(final Context ctx) {
        int versionCode = -1;
        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(
                    HOST_APP_PACKAGE, 0);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Returns an empty string when the host package is not installed.
     */
    public static String getAppVersionName(final Context ctx) {
        String versionName = "";
        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(
                    HOST_APP_PACKAGE, 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionName;
    }

    /**
     * Each byte becomes two characters, high nibble first, so the result is twice the input
     * length; masking with 0xFF stops negative bytes from sign-extending, e.g. byte -1 becomes 255
     * and yields "ff", and 0x3C yields "3c".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length << 1];
        int val, i = 0;
        for (int j = 0; j < bytes.length; j++) {
            val = bytes[j] & 0xFF;
            chars[i++] = HEX_DIGITS[val >>> 4];
            chars[i++] = HEX_DIGITS[val & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Hashes the UTF-8 bytes of the input and returns 32 lower-case hex characters; null input
     * returns null, and any digest or encoding failure is rethrown as a RuntimeException.
     */
    public static String md5(String input) {
        try {
            if (input == null) {
                return null;
            }

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] data = messageDigest.digest(input.getBytes("UTF-8"));
            return bytesToHex(data);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }

    }

    /**
     * Picks the largest binary unit the value reaches, using 1024 steps: 3145728 gives "3.00 MB",
     * and 1536 gives 1.5 KB, which the "0 KB" pattern rounds half-even to "2 KB". Negative values
     * fall through to the byte branch, e.g. "-5 B".
     */
    public static synchronized String formatSize(long paramLong) {
        if (paramLong >= 1024L * 1024L * 1024L) {
            return GB_FORMAT.format(paramLong / (1024.0D * 1024.0D * 1024.0D));
        } else if (paramLong >= 1024L * 1024L) {
            return MB_FORMAT.format(paramLong / (1024.0D * 1024.0D));
        } else if (paramLong >= 1024L) {
            return KB_FORMAT.format(paramLong / 1024.0D);
        } else {
            return BYTE_FORMAT.format((double) paramLong);
        }
    }

    /**
     * A new SimpleDateFormat is built on each call, using the default locale and time zone.
     */
    public static synchronized String formatDateMillis(
            final long dateInMilliseconds) {
        Date d = new Date(dateInMilliseconds);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    /**
     * A null date formats the current time instead.
     */
    public static synchronized String formatDate(final Date date) {
        Date d = date;
        if (date == null) {
            d = new Date();
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    /**
     * A null date formats the current time; an invalid pattern makes SimpleDateFormat throw
     * IllegalArgumentException.
     */
    public static synchronized String formatDatePattern(final Date date, String pattern) {
        Date d = date;
        if (date == null) {
            d = new Date();
        }
        return new SimpleDateFormat(pattern).format(d);
    }

    @SuppressWarnings("resource")
    public static void writeStreamToFile(InputStream input, File outputFile) {
        if (outputFile == null)
            return;

        OutputStream output = null;
        try {
            output = new FileOutputStream(outputFile);
            byte buffer[] = new byte[16384];
            while (true) {
                int bytesRead = input.read(buffer);
                if (bytesRead == -1)
                    break;
                output.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates the base directory tree, then appends the folder name for the category straight onto
     * basePath, so basePath must end with a separator: with "/store/" and TYPE_THEME the result is
     * "/store/themes". TYPE_RINGTONE_FOLDER and TYPE_RINGTONE both map to the ringtones folder,
     * and unknown categories go to "other".
     */
    public static String ensureCategoryDir(String basePath, int category) {
        new File(basePath).mkdirs();
        String categoryPath = null;
        if (category == DownloadEntry.TYPE_RINGTONE_FOLDER) {
            categoryPath = basePath + RINGTONES_DIR;
        } else if (category == DownloadEntry.TYPE_THEME) { // 主题
            categoryPath = basePath + THEMES_DIR;
        } else if (category == DownloadEntry.TYPE_APK) { // apk
            categoryPath = basePath + APK_DIR;
        } else if (category == DownloadEntry.TYPE_USER_THEME) { // 用户自定义
            categoryPath = basePath + THEME_USER_DIR;
        } else if (category == DownloadEntry.TYPE_RINGTONE) { // 铃声
            categoryPath = basePath + RINGTONES_DIR;
        } else if (category == DownloadEntry.TYPE_NOTIFICATION_SOUND) { // 通知提示音
            categoryPath = basePath + NOTIFICATIONS_DIR;
        } else if (category == DownloadEntry.TYPE_ALARM) { // 闹铃
            categoryPath = basePath + ALARMS_DIR;
        } else if (category == DownloadEntry.TYPE_FONT) { // 字体
            categoryPath = basePath + FONTS_DIR;
        } else if (category == DownloadEntry.TYPE_LOCKSCREEN) { // 锁屏图片
            categoryPath = basePath + LOCKSCREEN_DIR;
        } else if (category == DownloadEntry.TYPE_LIVE_WALLPAPER) { // 动态壁纸
            categoryPath = basePath + LIVE_WALLPAPER_DIR;
        } else {
            categoryPath = basePath + "other";
        }
        // mkdir creates only the last level, which works because the base was created just above;
        // the returned path has no trailing separator.
        new File(categoryPath).mkdir();
        return categoryPath;
    }

    /**
     * Returns basePath + fileName when it is free; otherwise it tries names of the form basePath +
     * "-" + number + fileName, so the dash and number come before the file name: for "/d/" and
     * "a.jpg" the first retry is "/d/-1a.jpg".
     */
    public static String uniqueFilePath(final String basePath, final String fileName) {
        String noConflictName = basePath + fileName;
        if (!new File(noConflictName).exists()) {
            return noConflictName;
        }
        String prefix = basePath + "-";
        int number = 1;
        // The outer loop runs for i = 1, 10, ..., 100000000, nine values with nine tries each, so
        // at most 81 candidates are checked. With i = 1, nextInt(1) is 0, so the first nine
        // numbers are 1 to 9; later steps grow by up to i, which spreads the guesses wider. If all
        // 81 exist, the last candidate is returned without a further check.
        for (int i = 1; i < 1000000000; i *= 10) {
            for (int j = 0; j < 9; j++) {
                noConflictName = prefix + number + fileName;
                if (!new File(noConflictName).exists()) {
                    return noConflictName;
                }
                number += RANDOM.nextInt(i) + 1;
            }
        }
        return noConflictName;
    }

    /**
     * Compares whole Locale objects, so only exact matches count: zh_CN gives 0, zh_TW gives 2,
     * and every other locale, including en_GB and fr_FR, keeps the default 1.
     */
    public static int getLanguageCode(final Context ctx) {
        int languageCode = 1; // English

        Locale l = ctx.getResources().getConfiguration().locale;
        if (Locale.SIMPLIFIED_CHINESE.equals(l)) {
            languageCode = 0; // Simplified Chinese
        } else if (Locale.TRADITIONAL_CHINESE.equals(l)) {
            languageCode = 2; // Traditional Chinese
        } else if (Locale.ENGLISH.equals(l)) {
            languageCode = 1; // English
        } else if (Locale.US.equals(l)) {
            languageCode = 1; // English
        }

        return languageCode;
    }

    /**
     * True on API level 16 and later.
     */
    public static boolean isJellyBeanOrLater() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sorts in place, oldest first. Returning the sign of the long difference avoids casting it to
     * int, which could overflow and invert the order.
     */
    public static void sortByModifiedTime(File[] files) {
        Arrays.sort(files, new Comparator() {
            @Override
            public int compare(final Object object1, final Object object2) {
                return compareByModifiedTime((File) object1, (File) object2);
            }

            public int compareByModifiedTime(final File f1, final File f2) {
                final long diff = f1.lastModified() - f2.lastModified();
                return (diff > 0) ? 1 : (diff < 0) ? -1 : 0;
            }
        });
    }

    /**
     * Same ordering as sortByModifiedTime, with every non-zero result negated when isDescending is
     * true, so the newest comes first.
     */
    public static void sortByModifiedTimeOrder(File[] files,
                                               final boolean isDescending) {
        Arrays.sort(files, new Comparator() {
            @Override
            public int compare(final Object object1, final Object object2) {
                return compareByModifiedTimeOrder((File) object1, (File) object2);
            }

            public int compareByModifiedTimeOrder(final File f1, final File f2) {
                final long diff = f1.lastModified() - f2.lastModified();
                if (diff > 0) {
                    return isDescending ? -1 : 1;
                } else if (diff < 0) {
                    return isDescending ? 1 : -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Orders only by the first character of each name, case-sensitively, so "B.png" sorts before
     * "a.png". Names with the same first character keep their input order because Arrays.sort on
     * objects is stable, and an empty name throws from charAt(0).
     */
    public static void sortByFirstChar(File[] files) {
        Arrays.sort(files, new Comparator() {
            @Override
            public int compare(final Object object1, final Object object2) {
                return compareByFirstChar((File) object1, (File) object2);
            }

            public int compareByFirstChar(final File f1, final File f2) {
                int result = 0;
                Character char1 = f1.getName().charAt(0);
                int value = char1.compareTo(f2.getName().charAt(0));
                if (value < 0) {
                    result = -1;
                } else if (value > 0) {
                    result = 1;
                }
                return result;
            }
        });
    }

    /**
     * Sorts by the two-digit number in front of the file extension.
     *
     * @param files
     */
    public static void sortByFileNumber(File[] files) {
        Arrays.sort(files, new Comparator() {
            @Override
            public int compare(final Object object1, final Object object2) {
                return compareByFileNumber((File) object1, (File) object2);
            }

            // Both numbers come from parseFileNumber; names without a usable number count as 0 and
            // sort first.
            public int compareByFileNumber(final File f1, final File f2) {
                int name1InInt = parseFileNumber(f1.getName());
                int name2InInt = parseFileNumber(f2.getName());

                int diff = name1InInt - name2InInt;
                return (diff > 0) ? 1 : (diff < 0) ? -1 : 0;
            }
        });
    }

    /**
     * Takes the two characters just before the last dot: "wall_07.jpg" yields "07" and so 7, and
     * "x-5.png" yields -5. With fewer than two characters before the dot, as in "a.jpg", substring
     * throws, suffix stays null and Integer.valueOf(null) throws NumberFormatException, so the
     * result is 0, as it is for names with no dot.
     */
    public static int parseFileNumber(final String fileName) {
        String suffix = null;
        if (fileName.contains(".")) {
            try {
                suffix = fileName.substring(fileName.lastIndexOf(".") - 2,
                        fileName.lastIndexOf("."));
            } catch (IndexOutOfBoundsException e) {

            }
        }
        int value = 0;
        try {
            value = Integer.valueOf(suffix);
        } catch (NumberFormatException nfe) {
        }
        return value;
    }

    /**
     * A cached true is returned without asking the system again, so after a disconnect this keeps
     * reporting true until refreshNetworkState runs; a cached false triggers a fresh check.
     */
    public static boolean isNetworkAvailable(final Context ctx) {
        if (NETWORK_CONNECTED) {
            return NETWORK_CONNECTED;
        }
        refreshNetworkState(ctx);
        return NETWORK_CONNECTED;
    }

    /**
     * Connected requires an active network that is both connected and available; any exception
     * leaves the previous cached value in place.
     */
    public static void refreshNetworkState(final Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            NETWORK_CONNECTED = (network != null && network.isConnected() && network
                    .isAvailable());
        } catch (Exception e) {
        }
    }

    public static boolean isRoaming() {
        return ROAMING;
    }

    /**
     * Uses the application context from StoreApplication; no active network counts as not roaming.
     */
    public static void refreshRoamingState() {
        ConnectivityManager cm = (ConnectivityManager) StoreApplication
                .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        ROAMING = (network != null && network.isRoaming());
    }

    /**
     * Refreshes only while the cached value is false and some network is up, so a cached true
     * stays true until refreshWifiState is called directly.
     */
    public static boolean isWifiConnected(final Context ctx) {
        if (isNetworkAvailable(ctx) && !WIFI_CONNECTED) {
            refreshWifiState(ctx);
        }
        return WIFI_CONNECTED;
    }

    /**
     * No active network gives type -1, so the flag becomes false; any non-Wi-Fi type also clears
     * it.
     */
    public static void refreshWifiState(final Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        int type = network != null ? network.getType() : -1;
        if (type == ConnectivityManager.TYPE_WIFI) {
            WIFI_CONNECTED = network.isConnected();
        } else {
            WIFI_CONNECTED = false;
        }
    }

    /**
     * Returns the first non-loopback address found across all interfaces, in enumeration order,
     * which may be IPv6; DEFAULT_IP is returned when none exists or the lookup throws
     * SocketException.
     */
    public static String getLocalIpAddress() {
        String ipAddress = DEFAULT_IP;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
            ipAddress = DEFAULT_IP;
        } catch (SocketException ex) {
        }
        return ipAddress;
    }

    /**
     * Uses a 30 s connect and 60 s read timeout. On HTTP 200 it returns the live entity stream,
     * which the caller must close; any other status drains the body, shuts the client's
     * connections down and returns null. Network errors propagate as IOException.
     */
    public static InputStream openHttpStream(String httpUrl)
            throws IOException {
        int TIMEOUT_CONNECTION = 30000;
        int TIMEOUT_SOCKET = 60000;

        InputStream inputStream = null;
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setIntParameter(
                HttpConnectionParams.CONNECTION_TIMEOUT, TIMEOUT_CONNECTION);
        httpclient.getParams().setIntParameter(
                HttpConnectionParams.SO_TIMEOUT, TIMEOUT_SOCKET);
        HttpGet httpRequest = new HttpGet(httpUrl);
        HttpResponse response = httpclient.execute(httpRequest);
        int status = response.getStatusLine().getStatusCode();
        if (status == HttpStatus.SC_OK) {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                inputStream = entity.getContent();
            }
        } else {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                entity.consumeContent();
            }
            httpclient.getConnectionManager().shutdown();
        }

        return inputStream;
    }

    /**
     * Wraps the stream so two bytes can be peeked with mark and reset, then decodes through
     * GZIPInputStream when they form the gzip header. Lines are decoded with the platform default
     * charset and joined without separators, so "a\nb" comes back as "ab". The stream is closed
     * before returning, and null input returns null.
     */
    public static String readStreamToString(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        InputStream in = new BufferedInputStream(inputStream);
        in.mark(2);
        byte[] signature = new byte[2];
        try {
            in.read(signature);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            in.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // gzip magic bytes
        int head = (signature[0] << 8) | (signature[1] & 0xFF);
        if (head == 0x1F8B) {
            try {
                inputStream = new GZIPInputStream(in);
            } catch (IOException e) {
            }
        } else {
            inputStream = in;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                inputStream));
        StringBuilder builder = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {

        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }

        return builder.toString();
    }

    /**
     * Matches either page name anywhere in the string, including in the query part; null returns
     * false.
     */
    public static boolean isBannerOrAlbumUrl(final String url) {
        if (url != null
                && (url.contains("banner.php") || url.contains("albums.php"))) {
            return true;
        }
        return false;
    }

    /**
     * Decodes the HTTP response, then, when toFile is given, writes a full-quality JPEG to a
     * temporary name made of toFile plus the elapsed-realtime value and renames it into place only
     * if toFile does not exist yet, so an existing file is never overwritten. Any exception or
     * OutOfMemoryError, including during the save, returns null even when decoding succeeded.
     */
    public static Bitmap downloadBitmap(final String toFile, final String url,
                                        final String contentUri) {
        InputStream inputStream = null;
        Bitmap bm = null;
        try {
            inputStream = openHttpStream(url);
            bm = BitmapFactory.decodeStream(inputStream);
            if (toFile != null) {
                File dest = new File(toFile
                        + SystemClock.elapsedRealtime());
                File destFile = new File(toFile);
                FileOutputStream fos = new FileOutputStream(dest);
                try {
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } finally {
                    fos.close();
                }
                if (!destFile.exists()) {
                    dest.renameTo(destFile);
                } else {
                    dest.delete();
                }
            }
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError error) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bm;
    }

    /**
     * Decodes the image file at the given path; the file is deleted if it cannot be decoded.
     *
     * @param fullPath path of the image file
     * @return the decoded bitmap, or null
     */
    public static Bitmap decodeBitmapFile(String fullPath) {
        Bitmap bitmap = null;
        if (fullPath == null) {
            return bitmap;
        }
        // An OutOfMemoryError is caught here and leaves bitmap null, so the file is deleted below
        // as if it were undecodable; decodeBitmapFileWithOptions keeps the file in that case.
        try {
            bitmap = BitmapFactory.decodeFile(fullPath);
        } catch (OutOfMemoryError oom) {
        }
        if (bitmap == null) {
            // Remove temp wallpaper file if we can't decode it.
            File wp = new File(fullPath);
            if (wp.exists()) {
                wp.delete();
            }
        }

        return bitmap;
    }


    /**
     * 解码本地图片
     *
     * @param imagePath 图片路径
     * @param option    解码参数
     * @return
     */
    public static Bitmap decodeBitmapFileWithOptions(String imagePath, BitmapFactory.Options option) {
        Bitmap bitmap = null;
        // A null path or null options returns null without touching the file. Otherwise a decode
        // that yields null deletes the file; an OutOfMemoryError returns null and keeps it.
        if (imagePath == null || option == null) {
            return bitmap;
        }
        try {
            bitmap = BitmapFactory.decodeFile(imagePath, option);
        } catch (OutOfMemoryError oom) {
            return bitmap;
        }
        // A decode with inJustDecodeBounds set also returns null from decodeFile, so passing such
        // options through this method deletes the file.
        if (bitmap == null) {
            // Remove temp wallpaper file if we can't decode it.
            File wp = new File(imagePath);
            if (wp.exists()) {
                wp.delete();
            }
        }
        return bitmap;
    }

    /**
     * Checks only direct children of targetDir, with an exact case-sensitive name match; a null or
     * missing directory, or a listing that returns null, gives false.
     */
    public static boolean containsFileName(final String targetDir,
                                           final String fileName) {

        if (targetDir != null) {
            File target = new File(targetDir);
            if (target.exists()) {
                String[] fileNames = target.list();
                if (fileNames != null) {
                    for (String name : fileNames) {
                        if (name.equals(fileName)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * bitmap保存到缓存文件
     *
     * @param format
     * @param quality
     * @return
     */
    public static boolean saveBitmap(Bitmap.CompressFormat format, int quality, Bitmap view,
                                     String fileName, String toCacheDir) {
        boolean success = false;
        if (toCacheDir != null) {
            File dir = new File(toCacheDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File f = new File(toCacheDir + fileName);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);

                view.compress(format, quality, fos);
                fos.flush();
            } catch (final Exception ex) {
                return success;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
            success = true;
        }

        return success;
    }

    /**
     * Replaces only spaces with %20 and leaves every other character as it is.
     */
    public static String encodeSpaces(String url) {
        return url.contains(" ") ? url.replace(" ", "%20") : url;
    }

    /**
     * 返回设备的客户端ID
     *
     * @param context
     * @return
     */
    public static String getClientId(Context context) {
        SharedPreferences preferences = null;
        String clientId = "";
        try {
            String packageName = "com.zenlalio.android.network.widget";
            String sharedPref = "CpushService";
            String key = VALIDATE_KEY;
            Context packCon = context.createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY);
            preferences = packCon.getSharedPreferences(sharedPref,
                    Context.MODE_WORLD_READABLE);
            String validate = preferences.getString(key, "");
            JSONObject jsonObject = new JSONObject(validate);
            clientId = jsonObject.getString(CLIENT_ID_KEY);
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            clientId = "";
        }

        return clientId;
    }

    public static void onActivityVisible(boolean visible, Activity activity) {
    }

    public static void onActivityStarted(Activity activity) {
    }

    /**
     * Cuts at the last dot, so "a.b.mp3" gives "a.b" and ".nomedia" gives an empty string; a null
     * argument throws.
     */
    public static String stripExtension(String str) {
        if (str.contains(".")) {
            return str.substring(0, str.lastIndexOf("."));
        }
        return str;
    }

    /**
     * 获取文件后缀
     *
     * @param str
     * @return
     */
    public static String getExtensionWithDot(String str) {
        if (str.contains(".")) {
            return str.substring(str.lastIndexOf("."));
        }
        return ".mp3";
    }

    /**
     * 获取文件后缀（不带'.'） mp3
     *
     * @param str
     * @return
     */
    public static String getExtensionWithoutDot(String str) {
        if (str.contains(".")) {
            return str.substring(str.lastIndexOf(".") + 1);
        }
        return "mp3";
    }


    /**
     * Posting to the main looper means it can be called from any thread, and the finish runs only
     * after the current main-thread message has completed, even when the caller is already on the
     * main thread.
     */
    public static void finishActivityDelayed(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    public static boolean isStartupDone() {
        return STARTUP_DONE;
    }

    public static boolean isFirstLaunch() {
        return FIRST_LAUNCH;
    }

    /**
     * Compares the package of the top activity in the most recent task with this app's package and
     * returns true only when they match.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;

        String packageName = cn.getPackageName();
        if (!TextUtils.isEmpty(packageName) && packageName.equals(context.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the JSON in a private preferences file named by JSON_CACHE_DIR; commit writes
     * synchronously, so the caller blocks until the disk write finishes.
     */
    public static void saveJsonCache(String key, String json) {
        StoreApplication.getContext().getSharedPreferences(JSON_CACHE_DIR, 0).edit()
                .putString(key, json).commit();
    }

    /**
     * Returns null when nothing has been cached under the key.
     */
    public static String getJsonCache(String key) {
        return StoreApplication.getContext().getSharedPreferences(JSON_CACHE_DIR, 0)
                .getString(key, null);
    }

    /**
     * A null task is ignored. AsyncTask.execute uses the serial executor on API 11 and later, so
     * tasks queued this way run one after another rather than in parallel.
     */
    public static void runInBackground(final TaskCallback task) {
        if (task != null) {
            AsyncTask<Void, Void, Void> backgroundTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    task.execute();
                    return null;
                }

            };

            backgroundTask.execute();
        }
    }

    /**
     * Deletes children before the directory itself because File.delete fails on a non-empty
     * directory; failed deletions are ignored, so some entries can remain.
     */
    public static void deleteRecursively(File file) {
        if (file != null && file.exists()) {
            if (!file.isDirectory()) {
                file.delete();
            } else {
                File[] subfiles = file.listFiles();
                if (subfiles != null && subfiles.length > 0) {
                    for (File subfile : subfiles) {
                        if (subfile.isDirectory()) {
                            deleteRecursively(subfile);
                        } else if (subfile.isFile()) {
                            subfile.delete();
                        }
                    }
                }
                file.delete();
            }
        }
    }

    /**
     * Sorts the keys, joins them as key=value pairs with "&" and returns what SignUtil.hmacHex
     * produces for that string; values are not URL-encoded. For {b=2, a=1} the loop builds
     * "null&a=1&b=2", which the substring turns into "a=1&b=2". An empty or null map leaves query
     * null, the substring throws, the exception is caught and null is returned.
     */
    public static String buildQueryString(Map<String, String> paramsMap) {
        String query = null;
        try {
            Map<String, String> sortedMap = sortMapByKey(paramsMap);
            Iterator<Map.Entry<String, String>> it = sortedMap.entrySet()
                    .iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                query += "&" + entry.getKey() + "=" + entry.getValue();
            }
            // drop the leading "null&" left by the concatenation
            query = query.substring(5);
            try {
                return SignUtil.hmacHex(query);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Orders keys by String.compareTo, which compares UTF-16 code units, so upper-case keys sort
     * before lower-case ones; a null map gives an empty sorted map.
     */
    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        Map<String, String> sortedMap = new TreeMap<String, String>(
                new Comparator<String>() {
                    @Override
                    public int compare(final String lhs, final String rhs) {
                        return compareKeys(lhs, rhs);
                    }

                    public int compareKeys(final String lhs, final String rhs) {
                        return lhs.compareTo(rhs);
                    }
                });
        if (map != null) {
            sortedMap.putAll(map);
        }
        return sortedMap;
    }

    /**
     * Parses everything after the first "?" into a sorted map, percent-encoding each value with
     * Uri.encode, so "a=x y" is stored as "a" mapped to "x%20y". split drops trailing empty
     * strings, so "k=" is skipped; "k=a=b" keeps only "a"; a repeated key keeps its last value.
     */
    public static TreeMap<String, String> parseQueryParams(String url) {
        TreeMap<String, String> params = new TreeMap<>();
        if (url != null && !url.trim().isEmpty() && url.contains("?")) {
            String query = url.substring(url.indexOf("?") + 1);
            if (query != null && !query.trim().isEmpty()) {
                String[] pairs = query.trim().split("&");
                if (pairs != null) {
                    for (String pair : pairs) {
                        if (!pair.trim().isEmpty() && pair.contains("=")) {
                            String[] keyValue = pair.split("=");
                            if (keyValue.length > 1) {
                                try {
                                    params.put(keyValue[0].trim(), Uri.encode(keyValue[1].trim()));
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }
        }
        return params;
    }

    /**
     * Divides height by width, so it detects tall images: 1080 wide by 1920 high gives 1.78 and
     * passes, while the landscape 1920 by 1080 gives 0.56 and fails. Ratios strictly between about
     * 1.68 and 1.88 count as a match.
     */
    public static boolean isSixteenNineRatio(Bitmap bitmap) {
        final double targetRatio = 16.0 / 9.0;
        final double errorRange = 0.1;

        if (bitmap == null) {
            return false;
        }

        double height = bitmap.getHeight();
        double width = bitmap.getWidth();
        double ratio = height / width;

        return Math.abs(ratio - targetRatio) < errorRange;
    }

    /**
     * Retrieves whether the system's input method subsystem is active.
     *
     * An input method mediates input into an application.The general purpose is
     * to map the very large character sets used in languages such asChinese and
     * Japanese onto the standard keyboard (or other limited set of input keys)
     * available on devices.
     *
     * @param cxt
     * @return
     */
    public static boolean isInputMethodActive(final Context cxt) {
        InputMethodManager manager = (InputMethodManager) cxt
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        return manager.isActive();
    }

    /**
     * SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which is why
     * hideKeyboardIfShown cannot close a keyboard opened here.
     */
    public static void showKeyboard(final Context cxt, final View view) {
        InputMethodManager manager = (InputMethodManager) cxt
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Close the keyboard.
     *
     * @param cxt
     */
    public static void hideKeyboard(final Context cxt, final View view) {
        // Uses the window token of the view's application window; the 0 flag asks for an
        // unconditional hide.
        InputMethodManager manager = (InputMethodManager) cxt
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /**
     * PrintWriter truncates any existing content and println appends a line separator after
     * fileContent. All exceptions are swallowed, including the IOException that createNewFile
     * throws when the parent directory does not exist.
     */
    public static void writeStringToFile(String fileContent, File outputFile) {
        try {
            if (fileContent == null || outputFile == null) {
                return;
            }

            if (!outputFile.exists()) {
                if (!outputFile.createNewFile()) {
                    return;
                }
            }
            PrintWriter writer = new PrintWriter(outputFile);
            writer.println(fileContent);
            writer.close();
        } catch (Exception e) {
        }
    }

    /**
     * Measures every row with unspecified size specs and sets the list height to their sum plus
     * one divider between each pair: three rows of 100 px with a 2 px divider give 304 px. The
     * list must already have layout params, because they are changed and set back.
     */
    public static void setListViewHeightToContent(ListView lv) {
        ListAdapter originAdapter = lv.getAdapter();
        if (originAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = originAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = originAdapter.getView(i, null, lv);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = totalHeight + (lv.getDividerHeight() * (originAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        lv.setLayoutParams(params);
    }

    /**
     * An empty TextView with a 54 sp text size adds a blank footer about one line of that size
     * high, leaving space after the last real row.
     */
    public static void addListFooterSpacer(ListView lv) {
        if (lv != null) {
            TextView spacer = new TextView(lv.getContext());
            spacer.setText("");
            spacer.setTextSize(54.0f);
            lv.addFooterView(spacer);
        }
    }

    /**
     * 获取机器内ip地址
     *
     * @return
     */
    public static String getLocalIpAddressOrLoopback() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("WifiPreference IpAddress", ex.toString());
        }

        return "127.0.0.1";
    }

    public static void scanMediaFile(Context context, String file_path) {
        Uri uri = Uri.parse("file://" + file_path);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(intent);
    }

    /**
     * Recycle owned bitmap when the view's context is destroyed.
     *
     * @param iv the ImageView whose bitmap needed RECYCLE.
     */
    public static void recycleImageBitmap(ImageView iv) {
        if (iv == null) {
            return;
        }

        Drawable drawable = iv.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        }
    }

    /**
     * Returns early unless the input method is active, ctx is an Activity and some view has focus;
     * HIDE_NOT_ALWAYS does not hide a keyboard opened with SHOW_FORCED.
     */
    public static void hideKeyboardIfShown(final Context ctx) {
        InputMethodManager inputMethodManager = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!inputMethodManager.isActive() || !(ctx instanceof Activity)
                || ((Activity) ctx).getCurrentFocus() == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(
                ((Activity) ctx).getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Joins language and country with a hyphen, e.g. "zh-CN"; a locale with no country gives a
     * trailing hyphen such as "en-".
     */
    public static String getLocaleTag() {
        return Locale.getDefault().getLanguage() + "-"
                + Locale.getDefault().getCountry();
    }

    /**
     * Counts how many of the given values are zero.
     *
     * @param objs the values to check
     * @return the number of zero values
     */
    public static int countZeros(int... objs) {
        // A null array counts as zero matches; countZeros(0, 3, 0) returns 2.
        int count = 0;
        if (objs != null) {
            for (int i : objs) {
                if (i == 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 验证字符判断是否为地址form
     *
     * @param addr
     * @return
     */
    public static boolean isUrl(String addr) {
        return addr != null
                && (addr.startsWith("http://") || addr.startsWith("https://") || addr
                .startsWith("ftp://"));
    }

    public static void onActivityResumed(Context context) {
    }

    public static void showConfirmDialog(Activity activity,
                                         DialogInterface.OnClickListener listener) {
    }

    public static void onActivityPaused(Activity activity) {
    }

    public static void onActivityDestroyed(Context context) {
    }

    public static void onAppExit() {
    }

    /*
     * Returns 0 for a local path, 1 for a network URL and -1 otherwise.
     */
    public static int getPathType(String path) {
        int type = -1; //error type
        if (path != null) {
            if (path.startsWith("/") || path.startsWith("file://")) {
                type = 0; // file
            } else if (path.startsWith("http://") || path.startsWith("https://")
                    || path.startsWith("ftp://") || path.startsWith("telnet://")
                    || path.startsWith("ssh://"))

            {
                type = 1; // network
            }
        }
        return type;
    }

    /**
     * Requires a known Content-Length: when the length is unknown (-1) it returns null without
     * reading the body. The body is buffered in memory, sized to the declared length, with 10 s
     * connect and read timeouts; any failure, including an HTTP error status that makes
     * getInputStream throw, returns null.
     */
    public static Bitmap downloadBitmapFromUrl(final String url) {
        ByteArrayOutputStream output = null;
        InputStream input = null;
        try {
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.connect();
            final int length = connection.getContentLength();
            if (length < 0) {
                return null;
            }
            output = new ByteArrayOutputStream(length);
            byte[] data = new byte[4096];

            input = connection.getInputStream();
            for (; ; ) {
                int count = input.read(data);
                if (count == -1) {
                    break;
                }
                output.write(data, 0, count);
            }
            return BitmapFactory.decodeByteArray(
                    output.toByteArray(), 0, output.size());
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * StringBufferInputStream keeps only the low eight bits of each char, so characters above
     * U+00FF do not round-trip; a null string throws inside the constructor and yields null.
     */
    public static InputStream stringToStream(String inputString) {
        InputStream in = null;
        try {
            in = new StringBufferInputStream(inputString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return in;
    }

    /**
     * Reads the whole stream into memory and decodes it once, defaulting to UTF-8 for a null or
     * empty charset name. An unknown charset name throws UnsupportedEncodingException, an
     * IOException, so it returns an empty string like any read error; the stream is left open for
     * the caller.
     */
    public static String readStreamAsUtf(InputStream inputStream, final String charsetName) {
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int count = -1;
            String charset = charsetName;
            if (charset == null || charset.equals("")) {
                charset = "utf-8";
            }
            while ((count = inputStream.read(data)) > 0) {
                out.write(data, 0, count);
            }
            return out.toString(charset);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads line by line and appends "\n" after every line, including the last, so "a\r\nb"
     * becomes "a\nb\n". The stream is not closed here.
     */
    public static String readStreamAsText(InputStream inputStream, final String charset) {
        String line = "";
        try {
            String charsetName = charset;
            if (charsetName == null || charsetName.equals("")) {
                charsetName = "utf-8";
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, charsetName));
            StringBuffer stringBuffer = new StringBuffer();
            while ((line = in.readLine()) != null) {
                stringBuffer.append(line).append("\n");
            }
            return stringBuffer.toString();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return line;
    }

    /**
     * Decodes all bytes at once, so line endings are kept exactly, unlike readStreamAsText; read
     * errors return an empty string, and the stream is left open.
     */
    public static String readStreamBytesAsText(InputStream inputStream, final String charset) {
        String repl = "";
        int count = -1;
        byte[] data = new byte[1024];
        StringBuffer streamValue = new StringBuffer();
        try {
            String charsetName = charset;
            if (charsetName == null || charsetName.equals("")) {
                charsetName = "utf-8";
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((count = inputStream.read(data)) != -1) {
                bytes.write(data, 0, count);
            }
            streamValue.append(bytes.toString(charsetName));
            return streamValue.toString();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return repl;
    }

    public static void onScanCompleted(MediaScannerConnection.OnScanCompletedListener mediaScanCompletedListener,
                                       boolean callback) {
    }

    /**
     * Runtime.exec(String) splits the command on whitespace without a shell, so pipes and quotes
     * are not interpreted. Returns true at the first stdout line containing match, destroying the
     * process without waiting for it to end. Returns false when output ends without a match or on any exception.
     * Only standard output is searched.
     */
    public static boolean execAndContains(String command, String match) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            InputStream inputStream = process.getInputStream();
            InputStreamReader reader = new InputStreamReader(inputStream);
            BufferedReader in = new BufferedReader(reader);
            String line = "";
            StringBuilder output = new StringBuilder("");
            while ((line = in.readLine()) != null) {
                output.append(line);
                output.append('\n');
                if (line.contains(match)) {
                    return true;
                }
            }
            // Reached only when output ended without a match; the exit code does not change the
            // result.
            int code = process.waitFor();
            if (code != 0) {
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    /**
     * runInBackground calls execute on an AsyncTask worker thread, so implementations must not
     * touch views directly.
     */
    public interface TaskCallback {
        public void execute();
    }

}
