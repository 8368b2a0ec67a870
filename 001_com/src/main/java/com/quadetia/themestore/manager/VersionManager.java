/*
 * Checks the store for a newer app version, downloads its APK, and installs it when the
 * download-finished broadcast arrives. checkVersion posts the request, keeps the parsed result in
 * versionInfo for hasVersionInfo and getVersionInfo, and holds checkingVersion true while the
 * request is out. downloadVersion starts an APK download through the download package's
 * DownloadManager. The receiver added by registerReceiver installs the file only when its package
 * name is com.quadetia.themestore and its signature set equals the installed package's.
 * registerReceiver must run before the broadcast for the install to happen, and unregisterReceiver
 * stops listening.
 */
package com.quadetia.themestore.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.quadetia.themestore.download.DownloadEntry;
import com.quadetia.themestore.model.ThemeSummary;
import com.quadetia.themestore.network.StoreApi;
import com.quadetia.themestore.network.response.ResponseCallback;
import com.quadetia.themestore.util.DeviceUtils;
import com.quadetia.themestore.util.ThemeLog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class VersionManager extends RequestManager {

    private static VersionManager instance = null;

    public static VersionManager getInstance() {
        if (null == instance) {
            synchronized (VersionManager.class) {
                if (null == instance) {
                    instance = new VersionManager();
                }
            }
        }
        return instance;
    }

    public interface VersionCallback {
        public void onVersionLoaded(ThemeSummary item);

        public void onVersionError(final Throwable error, final int errorNo, final String strMsg);
    }

    /**
     * versionInfo is non-null only after a response parsed with status "true". checkingVersion is
     * true from the time the request is posted until either network callback runs.
     */
    private ThemeSummary versionInfo = null;
    private boolean checkingVersion = false;

    public boolean hasVersionInfo() {
        return versionInfo != null;
    }

    public boolean isChecking() {
        return checkingVersion;
    }

    public ThemeSummary getVersionInfo() {
        return versionInfo;
    }

    /**
     * The callback is called without a null check, so it must not be null. Both outcomes reach it
     * from Runnables posted to mainHandler.
     */
    public void checkVersion(final VersionCallback callback) {
        DownloadManager.getInstance().post(StoreApi.getInstance().buildCheckNewUrl(),
                new ResponseCallback<String>() {

            @Override
            public void onSuccess(final String body) {
                ThemeLog.debug(body);
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // A new summary is filled on each success. A failed parse resets it to
                        // null, so hasVersionInfo then returns false.
                        versionInfo = new ThemeSummary();
                        String strStatus = StoreApi.getInstance().parseUpgrade(body,
                                                                               versionInfo);
                        if ("true".equals(strStatus)) {
                            callback.onVersionLoaded(versionInfo);
                        } else {
                            versionInfo = null;
                            callback.onVersionError(null, 0, strStatus);
                        }
                    }
                });
                // This is cleared on the network callback's thread before the posted Runnable
                // runs, so isChecking can return false before the callback has fired.
                checkingVersion = false;
                super.onSuccess(body);
            }

            @Override
            public void onFailure(final Throwable error, final int errorNo,
                                  final String strMsg) {
                ThemeLog.error("onFailure," + "Throwable:" + error
                        + ",errorNo:" + errorNo + ",strMsg:" + strMsg);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onVersionError(error, errorNo, strMsg);
                    }
                });
                checkingVersion = false;
                super.onFailure(error, errorNo, strMsg);
            }
        });
        // The flag is set once the request has been posted.
        checkingVersion = true;
    }

    /**
     * Copies the summary's title, date and author into the entry's remote id, subtitle and name,
     * sets flags to 1, and starts the download through the download package's DownloadManager
     * rather than this package's.
     */
    public void downloadVersion(ThemeSummary item) {
        DownloadEntry entry = new DownloadEntry(DownloadEntry.TYPE_APK);
        entry.setRemoteId(item.title);
        entry.setSubtitle(item.date);
        entry.setName(item.author);
        entry.setFlags(1);
        com.quadetia.themestore.download.DownloadManager.getInstance().startDownload(entry);
    }

    private BroadcastReceiver receiver;

    public final static String ACTION_DOWNLOAD_VERSION_FINISHED = "com.quadetia.themestore.Download_Version_Finished";

    public void registerReceiver(Context context) {
        // Registers at most once while receiver is non-null; repeat calls do nothing until
        // unregisterReceiver clears it.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String newPath = intent.getStringExtra("DES");
                    ThemeLog.debug("receive broadcast for download apk finished!, path="
                            + newPath);
                    // The APK path comes from the "DES" extra; a null or empty path is ignored.
                    if (newPath == null || newPath.length() == 0) {
                        return;
                    }
                    File file = new File(newPath);
                    if (file.exists()) {
                        PackageManager packageManager = context.getPackageManager();
                        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(),
                                PackageManager.GET_SIGNATURES);
                        // Installs only when the archive parses, names this app's package, and
                        // carries the same signature set as the installed copy.
                        if (null != packageInfo &&
                                packageInfo.applicationInfo.packageName.equals("com.quadetia.themestore") &&
                                hasInstalledSignatures(packageManager, packageInfo)) {
                            int result = DeviceUtils.installSilently(context,
                                    file.getAbsolutePath());
                            // A non-zero result from the silent install falls back to installApk.
                            if (0 != result) {
                                DeviceUtils.installApk(context, file.getAbsolutePath());
                            }
                        }
                    }
                }
            };

            // 接收下载完成的广播
            IntentFilter intentFilter = new IntentFilter(
                    ACTION_DOWNLOAD_VERSION_FINISHED);
            context.registerReceiver(receiver, intentFilter);

        }
    }

    /**
     * Compares signatures as sets, so order and duplicates don't count. Archive {A,B} against
     * installed {B,A} gives true, while {A} against {A,B} gives false. Null or empty signatures on
     * either side, or a package that isn't installed, give false.
     */
    private static boolean hasInstalledSignatures(PackageManager packageManager, PackageInfo archiveInfo) {
        if (archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = packageManager.getPackageInfo(
                    archiveInfo.applicationInfo.packageName, PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            Set<Signature> installedSet = new HashSet<Signature>(Arrays.asList(installed.signatures));
            Set<Signature> archiveSet = new HashSet<Signature>(Arrays.asList(archiveInfo.signatures));
            return installedSet.equals(archiveSet);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Any exception is swallowed. receiver is set to null only when unregistering returns
     * normally, so after a failure a later registerReceiver call still does nothing.
     */
    public void unregisterReceiver(Context context) {
        try {
            context.unregisterReceiver(receiver);
            receiver = null;
        } catch (Exception e) {
        }
    }

}
