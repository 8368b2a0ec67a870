/*
 * Applies themes, lockscreens and wallpapers for the store. A theme file is copied into
 * app-private storage and unzipped into the shared THEME_PATH directory on a three-thread
 * background pool. Its lockscreen and desktop wallpaper are then installed and a THEME_CHANGED
 * broadcast is sent; restoring the default theme deletes that directory instead. Lockscreen
 * application runs on the caller's thread: it copies the package's lockscreen entry to a fixed
 * file, records the choice through storage-manager properties and the store's preferences, and
 * reports through mSuccess, which copyFile and startThemeLockscreen clear on failure. Wallpapers
 * are scaled and handed to WallpaperManager, and hidden keyguard methods are reached by
 * reflection.
 */
package com.quadetia.themestore.channel.alphago;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.velvotia.framework.cfg.FrameworkCfg;
import com.velvotia.framework.lockscreen.common.Lockscreen;
import com.quadetia.themestore.R;
import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.OnlineThemeSet;
import com.quadetia.themestore.model.ThemeSet;
import com.quadetia.themestore.model.ThemeStatus;
import com.quadetia.themestore.channel.base.BaseThemeUtil;
import com.quadetia.themestore.util.FileUtil2;
import com.quadetia.themestore.util.ThemeLog;
import com.quadetia.themestore.util.ThemeConstants;
import com.quadetia.themestore.util.DeviceUtils;
import com.quadetia.themestore.database.StoreConfig;
import com.quadetia.themestore.view.lockscreen.LockscreenDetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 主题、锁屏和壁纸的应用
 */
public class AlphaGoThemeUtil extends BaseThemeUtil {

    public static final String LAUNCHERMENU_WALLPAPER_NAME = "default_launchermenu_wallpaper.jpg";

    private static final String TAG = "ThemeUtil";
    public static final String THEME_WALLPAPER_PATH = "android/res/drawable-nodpi/";
    public static final int THEME_TYPE_MULTIPLE_PACKAGE = 256;

    public static final int THEME_SUBTYPE_MULTIPLE_COMMON = 1;

    /**
     * Entry name joined to THEME_WALLPAPER_PATH when clearWallpaper reads the default desktop
     * image from a theme zip.
     */
    public static final String LAUNCHER_WALLPAPER_NAME = "default_wallpaper.jpg";
    public static final String KEYGUARD_WALLPAPER_NAME = "default_keyguard_wallpaper.jpg";
    private static final String THEME_UPZIP_DIR = "/Velvotia/using_theme_files";

    /**
     * Static, so it is shared by all instances and stays empty until the first constructor runs.
     * Each construction recomputes it from the current storage path, and clearThemeFiles,
     * unZipThemeFiles and applyCommonTheme all read it.
     */
    private static String THEME_PATH = "";

    public static final String COMMON_TEHME_PATH_LAUNCHER = "persist.sys.ui.theme.launcher";
    public static final String COMMON_THEME_SOURCE_PATH = "persist.sys.ui.theme.spath";
    /**
     * Octal literal, so rwxr-xr-x, applied to the temporary theme copy.
     */
    private static final int THEME_PATH_PERMISSION = 0755;

    public static final String ISHOWTOSWTICHWRAPPER = "persist.sys.magazine.howswtich";
    public static final String LOCAL_COLOR_PRENAME = "preview04.png";
    public static final String LOCAL_COLOR_PREPATH = "res/";
    public static final int SYSTEM_LOCKSCREEN_DEFAULT_VALUE = 0;

    /**
     * Names threads "ThemeUtil #1", "#2" and so on from a counter shared by the pool; priority 4
     * is one below Thread.NORM_PRIORITY.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ThemeUtil #" + mCount.getAndIncrement());
            thread.setPriority(4);
            return thread;
        }
    };
    /**
     * Static, so every instance queues theme tasks on the same three threads; a fourth concurrent
     * task waits for a free one.
     */
    private static final Executor executor = Executors.newFixedThreadPool(3, sThreadFactory);

    private AsyncDialogTask mApplyThemeTask;
    /**
     * Reset to true at the start of applyLockscreen and set false by copyFile or
     * startThemeLockscreen on failure; being instance state, it is shared by every lockscreen call
     * on this object.
     */
    private boolean mSuccess = true;
    /**
     * Written in doInBackground on a pool thread and read afterwards in onPostExecute.
     */
    private boolean mIsApplySuccess = false;
    private Context mApplicationContext = StoreApplication.getContext();

    public AlphaGoThemeUtil() {
        super();
        THEME_PATH = DeviceUtils.getStoragePath() + THEME_UPZIP_DIR;

    }

    /**
     * Validates the file synchronously and returns false only when it is missing, after calling
     * onError. Otherwise it returns true at once and reports the real outcome later through
     * onApplySuccess or onApplyFail. checkTheme returns true for every file, so any existing file
     * starts the task.
     */
    @Override
    public boolean applyTheme(final ThemeSet info, final ApplyCallBack callback) {
        boolean result = true;
        if (info == null || info.file == null || !info.file.exists()) {
            ThemeLog.error(TAG, "Error:Theme file is not exist");
            result = false;
            callback.onError(mApplicationContext.getString(R.string.detail_theme_using_fail));
            return result;
        }

        boolean checkResult = checkTheme(info.file);
        if (!checkResult) {
            return result;
        }

        // onPreExecute calls onApplyPreExecute before the background work starts; doInBackground
        // then picks the default restore or the full apply from info.isDefault.
        mApplyThemeTask = new AsyncDialogTask(mApplicationContext) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                callback.onApplyPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                long s = System.currentTimeMillis();
                // 主题
                if (isDefaultTheme(info)) {
                    // 设置默认主题
                    mIsApplySuccess = resumeDefaultTheme();
                } else {
                    mIsApplySuccess = applyCommonTheme(info);
                }
                ThemeLog.debug(TAG, "setTheme cost time:" + (System.currentTimeMillis() - s));
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Success is reported after 300 ms and the launcher activity is started as a new
                // task after 1000 ms, so the callback always comes before the launch. A failure to
                // start the launcher is printed and ignored.
                if (mIsApplySuccess) {
                    ThemeLog.debug(TAG, "mThemeInfo.name:" + info.name);
                    final String text = mApplicationContext.getString(R.string.detail_theme_theme_apply) + info.name;

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            callback.onApplySuccess(text);
                        }
                    }, 300);

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setClassName("com.alphagolauncher.launcher", "com.velvotia.android.launcher2.Launcher");
                                mApplicationContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);

                } else {
                    callback.onApplyFail();
                }
            }
        };

        mApplyThemeTask.executeOnExecutor(executor);
        return result;
    }

    /**
     * Set to 0 when the default lockscreen is restored and to -1 when a theme lockscreen is
     * applied.
     */
    public static final String DEFAULT_LOCKSCREEN_KEY = "persist.sys.lockscreen.default";
    public static final String COMMON_EXIT_LOCKSCREEN_BROADCAST = "com.coolshow.apklockscreen.disable";
    public static final String SET_THEME_LOCKSCREEN_BROADCAST = "coolshow_set_theme_lockscreen";// 设置素材锁屏

    public static final String LOCKSCREEN_SET_SUCCESS = "com.zenlalio.android.coolshow.LOCKSCREEN_SET_SUCCESS";

    /**
     * Runs on the calling thread. Returns false only for a missing file; otherwise it returns true
     * whatever mSuccess ends as. In both branches it stores the sceneId preference, marks info
     * pending and finishes the detail screen after 500 ms.
     */
    @Override
    public boolean applyLockscreen(OnlineThemeSet info, ApplyCallBack callback) {
        boolean result = true;
        if (info == null || info.file == null || !info.file.exists()) {
            ThemeLog.error(TAG, "Error:LockScreen file is not exist");
            result = false;
            callback.onError(mApplicationContext.getString(R.string.detail_lockscreen_using_fail));
            return result;
        }
        // Must be reset here because both branches only ever lower it.
        mSuccess = true;
        if (info.isDefault == true) {// 恢复

            // Restore path: tells any running lockscreen to exit and sends a refresh with
            // isZooking false. It then writes the switch property as 1 and the default key as 0,
            // and only the second write decides mSuccess.
            mApplicationContext.sendBroadcast(new Intent(COMMON_EXIT_LOCKSCREEN_BROADCAST));
            Intent intent = new Intent();
            intent.setAction(SET_THEME_LOCKSCREEN_BROADCAST);
            intent.putExtra("isZooking", false);
            mApplicationContext.sendBroadcast(intent); // 主动刷新锁屏;
            SystemProperties_set("persist.sys.magazine.howswtich", String.valueOf(1));
            mSuccess = SystemProperties_set(DEFAULT_LOCKSCREEN_KEY, String.valueOf(0));
            if (mSuccess) {
                Toast.makeText(mApplicationContext, "恢复默认锁屏成功！！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mApplicationContext, "恢复默认锁屏失败！！", Toast.LENGTH_SHORT).show();
            }
            // commit() writes the preference synchronously before returning.
            StoreConfig.getInstance().getPreferences().edit().putString("sceneId", info.themeId).commit();

        } else {
            mApplicationContext.sendBroadcast(new Intent(COMMON_EXIT_LOCKSCREEN_BROADCAST));
            startThemeLockscreen(info);
            StoreConfig.getInstance().getPreferences().edit().putString("sceneId", info.themeId).commit();
            // The property call sits on the left of &&, so the key is set to -1 even when the copy
            // already failed; mSuccess then stays false.
            mSuccess = SystemProperties_set(DEFAULT_LOCKSCREEN_KEY, String.valueOf(-1)) && mSuccess;
        }
        // This is sent after both branches, only if the copy and property writes succeeded.
        if (mSuccess) {
            mApplicationContext.sendBroadcast(new Intent(LOCKSCREEN_SET_SUCCESS)); // 设置成功的广播
        }
        // Runs whether or not the earlier steps succeeded.
        ThemeDataStore.getInstance().markPending(info);
        mMainThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                LockscreenDetailActivity.instance.finish();
            }
        }, 500);

        return result;
    }

    /**
     * Extracts the package's "lockscreen" entry to a fixed hidden file under THEMES_DIR,
     * overwriting the previous one, and asks the lockscreen to load it with isZooking true. A
     * package with no such entry copies nothing and sends nothing. It also leaves mSuccess
     * unchanged, so the success toast still shows.
     */
    private void startThemeLockscreen(OnlineThemeSet info) {
        String OUT_VIDEO_FILE_NAME = ThemeConstants.THEMES_DIR + ".velvotia_lockscreen";
        InputStream videoInFile = null;
        ZipFile zf = null;
        try {
            zf = new ZipFile(info.file.getAbsoluteFile());
            ZipEntry vz = zf.getEntry("lockscreen");
            if (vz != null) {
                videoInFile = zf.getInputStream(vz);
                copyFile(videoInFile, new File(OUT_VIDEO_FILE_NAME));
                // copyFile reports failure only through mSuccess, so the refresh broadcast is
                // skipped after a partial copy; the finally block still runs on this return.
                if (!mSuccess) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(SET_THEME_LOCKSCREEN_BROADCAST);
                intent.putExtra("isZooking", true);
                intent.putExtra("path", OUT_VIDEO_FILE_NAME);
                mApplicationContext.sendBroadcast(intent); // 主动刷新锁屏

            }
        } catch (Exception e) {
            // A corrupt or unreadable zip lands here and marks the lockscreen as failed.
            e.printStackTrace();
            mSuccess = false;
        } finally {
            // copyFile has already closed this stream on the normal path; Closeable makes a second
            // close have no effect.
            if (videoInFile != null) {
                try {
                    videoInFile.close();
                } catch (IOException e) {
                }
            }
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (mSuccess) {
            Toast.makeText(mApplicationContext, "设置锁屏成功！！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies in 16 KiB chunks and closes both streams. A null target does nothing and leaves the
     * input open. IO errors are printed and set mSuccess to false, so callers can tell a partial
     * copy from a complete one.
     */
    public void copyFile(InputStream videoInFile, File outVideoFile) {

        OutputStream freader = null;
        if (outVideoFile != null) {
            try {
                freader = new FileOutputStream(outVideoFile);
                // 16 * 1024 = 16384 bytes per read. read returns -1 only at end of stream, and a
                // short read writes just len bytes.
                int buffersize = 1024 * 16;
                byte[] buf = new byte[buffersize];
                int len = 0;
                while ((len = videoInFile.read(buf)) != -1) {
                    freader.write(buf, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
                mSuccess = false;
            } finally {
                // Close errors are swallowed and do not clear mSuccess.
                try {
                    if (freader != null) {
                        freader.close();
                    }
                    if (videoInFile != null) {
                        videoInFile.close();
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    private boolean isDefaultTheme(ThemeSet info) {
        return info.isDefault;
    }

    /**
     * 检查主题文件，目前总是通过
     */
    private boolean checkTheme(File file) {
        return true;
    }

    /**
     * Deletes the unzipped theme directory and the framework's private "lockscreen" directory,
     * then broadcasts the change. It returns true without checking either deletion, so a default
     * restore always reports success.
     */
    private boolean resumeDefaultTheme() {
        this.clearThemeFiles();
        // 删除主题锁屏的信息
        File lockscreenDir = FrameworkCfg.getDirGetter().getDir(mApplicationContext, "lockscreen");
        String path = lockscreenDir.getAbsolutePath();
        FileUtil2.deleteDirectory(path);
        this.sendThemeChangedBroadCast(mApplicationContext);
        return true;
    }

    @Override
    public boolean restoreDefaultTheme() {
        // Disables the framework lockscreen before handing over to the base class restore.
        Lockscreen.disableLockscreen(mApplicationContext);
        return super.restoreDefaultTheme();
    }

    /**
     * 应用通常主题
     */
    private boolean applyCommonTheme(ThemeSet info) {
        // Clears the old extraction, copies the source to filesDir/temp.theme with 0755, and
        // unzips it into THEME_PATH. It then records both paths as properties, installs the
        // theme's lockscreen and desktop wallpaper if present, and broadcasts. A failed copy
        // returns false with the old extraction already gone, and a failed unzip deletes whatever
        // was partly extracted.
        boolean result = true;
        String themeFilePath = info.file.getAbsolutePath();
        if (themeFilePath == null || themeFilePath.isEmpty()) {
            result = false;
            return result;
        } else {
            ThemeLog.debug(TAG, "applyCommonTheme start:" + themeFilePath);

            Log.d(TAG, "prepare applyTheme!");
            Log.d(TAG, "themeFilePath:" + themeFilePath);
            // 清空之前的主题文件
            this.clearThemeFiles();

            // 拷贝主题文件到应用内部
            String tempPath = mApplicationContext.getFilesDir() + "/temp.theme";

            boolean copyResult = FileUtil2.copyFile(new File(themeFilePath), new File(tempPath), THEME_PATH_PERMISSION);

            if (!copyResult) {
                Log.d(TAG, "copy failed!");
                result = false;
                return result;
            } else {
                FileUtil2.setFilePermissions(tempPath, THEME_PATH_PERMISSION);
            }

            // 解压文件
            long s = System.currentTimeMillis();
            int resultCode = this.unZipThemeFiles(tempPath);
            Log.d(TAG, "unzip time: " + (System.currentTimeMillis() - s));
            // unZipThemeFiles returns 1 only when FileUtil2.unzipFile returned without throwing.
            if (resultCode == 1) {

                // 记录解压后的主题路径和主题源文件路径
                SystemProperties_set("persist.sys.ui.theme.path", THEME_PATH);
                SystemProperties_set(COMMON_THEME_SOURCE_PATH, themeFilePath);

                SharedPreferences sp = mApplicationContext.getSharedPreferences("LauncherSettings", 4);

                // A missing key counts as enabled, so the theme's lockscreen is applied unless the
                // setting was turned off.
                boolean isChanged = sp.getBoolean("enable_change_lockscreen", true);
                if (isChanged) { // 设置锁屏
                    File lockFile = new File(THEME_PATH + "/lockscreen");
                    if (lockFile.exists()) {
                        // Drops the directory and the last six characters:
                        // "/sdcard/Themes/Blue.theme" gives "Blue", because ".theme" is six
                        // characters long.
                        String t_name = themeFilePath.substring(themeFilePath.lastIndexOf('/') + 1,
                                themeFilePath.length() - 6);
                        Lockscreen.applyLockscreen(mApplicationContext, lockFile.getAbsolutePath(), t_name);
                    }
                }
                // 设置桌面背景
                File wallpaper = new File(THEME_PATH + "/deskwallpaper/desk_wallpaper.jpg");
                if (wallpaper.exists()) {
                    applyWP2Desktop(wallpaper);
                }

                sendThemeChangedBroadCast(mApplicationContext);

            } else {
                clearThemeFiles();
                result = false;
            }
        }
        return result;
    }

    /**
     * 
     * 发送主题切换的广播，通知其它应用主题已经切换
     * 
     * @param context
     */
    public void sendThemeChangedBroadCast(Context context) {
        Log.d(TAG, "sendThemeChangedBroadCast");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.THEME_CHANGED");
        context.sendBroadcast(intent);
    }

    /**
     * Returns true unless SimpleStorageManager.saveProperties throws. The exception is printed, so
     * callers see only the boolean.
     */
    private boolean SystemProperties_set(String name, String value) {
        boolean result = false;
        try {
            SimpleStorageManager.saveProperties(name, value, mApplicationContext);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除文件
     */
    public void deleteFile(File f) {
        if (f.exists() && f.isDirectory()) {
            File[] list = f.listFiles();
            if (list != null && list.length > 0) {
                // 删除文件
                for (File nf : list) {
                    deleteFile(nf);
                }
            }
            f.delete();
        } else {
            // 删除文件 直接删除
            f.delete();
        }

    }

    /**
     * 清空主题文件。
     */
    private void clearThemeFiles() {
        // Deletes the whole THEME_PATH tree; it is called before each extraction, after a failed
        // one and on default restore.
        FileUtil2.deleteDirectory(THEME_PATH);
    }

    /**
     * Maps the unzip outcome to 1 for success and 0 for any exception, which is printed.
     */
    private int unZipThemeFiles(String zipFileName) {
        int result = 0;
        try {
            FileUtil2.unzipFile(zipFileName, THEME_PATH);
            result = 1;
        } catch (Exception e) {
            result = 0;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies a file or directory tree into dir, creating dir with the given permission if it is
     * missing. For a directory source, isRecursion false copies its contents straight into dir,
     * while true first creates dir/<name>. Children are always copied with true, so deeper
     * structure is kept. Example: for source /a/t holding x and sub/y with dir /b, false gives
     * /b/x and /b/sub/y, and true gives /b/t/x and /b/t/sub/y.
     */
    public static boolean copyFile2Dir(File sourceFile, File dir, boolean overWrite, boolean isRecursion, int permission) {
        // 若目标文件夹不存在则自动创建
        if (!dir.exists()) {
            dir.mkdirs();
            FileUtil2.setFilePermissions(dir.getPath(), permission);
        }

        // Also fails when mkdirs could not create dir or dir names an existing regular file.
        if (!dir.isDirectory()) {
            return false;
        }
        File targetFile = new File(dir.getAbsolutePath() + "/" + sourceFile.getName());
        if (!sourceFile.isDirectory()) {
            // With overWrite false an existing target is left alone and counts as success.
            if (!overWrite && targetFile.exists()) { // 不覆盖现有文件
                return true;
            }
            return FileUtil2.copyFile(sourceFile, targetFile, permission);
        }

        if (isRecursion) {
            if (!targetFile.exists()) {
                boolean result = targetFile.mkdir();
                if (!result) {
                    return false;
                }
                FileUtil2.setFilePermissions(targetFile.getPath(), permission);
            }
            dir = targetFile;
        }

        File[] files = sourceFile.listFiles();
        // Returns false at the first child that fails, keeping children already copied. An empty
        // or unlistable directory succeeds with nothing copied.
        if (files != null && files.length > 0) {
            for (File file : files) {
                boolean result = copyFile2Dir(file, dir, overWrite, true, permission);
                if (!result) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * WallpaperManager.clear runs only when getWallpaperInfo is null, so a live wallpaper is kept.
     * The keyguard and launcher-menu images are then cleared through hidden methods. Finally the
     * desktop is set to default_wallpaper.jpg, read at half resolution from the zip at fileName; a
     * missing entry skips setBitmap.
     */
    private void clearWallpaper(Context context, String fileName) {
        ThemeLog.debug(TAG, "clearWallpaper!");

        WallpaperManager wpm = WallpaperManager.getInstance(context);
        // 清除系统壁纸服务数据，只在非动态壁纸时使用
        try {
            if (wpm.getWallpaperInfo() == null) {
                wpm.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            reflectClearBitmap("clearKeyguard", wpm);

            reflectClearBitmap("clearLauncherMenu", wpm);

            Bitmap b1 = getBitmap_static(fileName, THEME_WALLPAPER_PATH + LAUNCHER_WALLPAPER_NAME, true);
            if (b1 != null) {
                WallpaperManager.getInstance(context).setBitmap(b1);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a no-argument method of that name declared on WallpaperManager, makes it accessible
     * and calls it on wma. A missing method or failed call is printed and ignored, so callers
     * cannot tell whether it ran.
     */
    public void reflectClearBitmap(String method, WallpaperManager wma) {
        try {
            java.lang.reflect.Method m = WallpaperManager.class.getDeclaredMethod(method);
            m.setAccessible(true);
            m.invoke(wma);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes one zip entry into a Bitmap. isSmooth sets inSampleSize to 2, halving width and
     * height, so a 1440x2560 image decodes as 720x1280; otherwise options is null and the full
     * size is decoded. Returns null for a missing entry, a decode failure or any exception.
     */
    public Bitmap getBitmap_static(String filePath, String etyName, boolean isSmooth) {
        BitmapFactory.Options options = null;
        if (isSmooth) {
            options = new BitmapFactory.Options();
            options.inSampleSize = 2;
        }
        Bitmap b = null;
        InputStream is = null;
        ZipFile zf = null;
        try {
            zf = new ZipFile(new File(filePath));
            ZipEntry elz = zf.getEntry(etyName);
            if (elz == null) {
                return null;
            }
            is = zf.getInputStream(elz);
            b = BitmapFactory.decodeStream(is, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return b;
    }

    /**
     * Applies the desktop target first, then the lockscreen. success is true only if every
     * requested target worked, each failing target calls onApplyFail, and onApplySuccess(null)
     * follows only when all passed. The base class applyWallpaper runs whenever the file exists,
     * and with neither flag set the method returns true. A missing file calls onError and returns
     * false.
     */
    @Override
    public boolean applyWallpaper(ThemeStatus info, final ApplyCallBack back, boolean wallpaperDesk, boolean needSetLockscreenWallpaper) {
        boolean success = false;
        if (info != null && info.file != null && info.file.exists()) {
            success = true;

            if (wallpaperDesk) {
                success = applyWP2Desktop(info.file);
                if (!success && back != null) {
                    back.onApplyFail();
                }
            }
            if (needSetLockscreenWallpaper) {
                boolean lockscreenSuccess = applyWP2Lockscreen(info.file);
                if (!lockscreenSuccess) {
                    success = false;
                    if (back != null) {
                        back.onApplyFail();
                    }
                }
            }
            super.applyWallpaper(info, back, wallpaperDesk, needSetLockscreenWallpaper);
            if (success && back != null) {
                back.onApplySuccess(null);
            }

        } else if (back != null) {
            back.onError(mApplicationContext.getString(R.string.set_wallpaper_failed));
        }

        return success;
    }

    /**
     * Decoding with inDensity 480 and the device dpi as inTargetDensity rescales by dpi/480, so a
     * 1440-wide file on a 320 dpi screen decodes 960 wide. It is then scaled to twice the screen
     * width: on a 1080 px screen, 2160/960 = 2.25 on both axes, keeping the aspect ratio. Any
     * exception, including a file that cannot be decoded, returns false.
     */
    private boolean applyWP2Desktop(File file) {
        try {
            String path = file.getAbsolutePath();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = 480;
            options.inScaled = true;
            options.inTargetDensity = StoreApplication.getContext().getResources().getDisplayMetrics().densityDpi;

            WallpaperManager wallpaperManager = WallpaperManager.getInstance(StoreApplication.getContext());
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            float scale = StoreApplication.getScreenWidth() * 2.0f / bitmap.getWidth();
            bitmap = scale(bitmap, scale, scale);
            wallpaperManager.setBitmap(bitmap);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Scales src by the given factors through a Matrix applied to the whole bitmap; the final true
     * enables filtering while resampling.
     */
    public static Bitmap scale(Bitmap src, float scaleWidth, float scaleHeight) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap scaleBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        return scaleBitmap;
    }

    /**
     * Calls WallpaperManager's hidden setKeyguardBitmap(Bitmap) by reflection with the full-size
     * image, then recycles the bitmap. Returns true only if that call completed; a missing method
     * or any other failure is printed and returns false.
     */
    private boolean applyWP2Lockscreen(File file) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(StoreApplication.getContext());
            try {
                java.lang.reflect.Method m = WallpaperManager.class.getDeclaredMethod("setKeyguardBitmap", Bitmap.class);
                m.setAccessible(true);
                m.invoke(wallpaperManager, bitmap);
                bitmap.recycle();
                return true;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(bitmap!=null){
                bitmap.recycle();
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
