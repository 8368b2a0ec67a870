/*
 * Fills static fields when created and serves them through static getters: the application
 * context, screen size, a channel name read from manifest meta-data and remapped for coolpad
 * variants, the version code and name, the language and device info. In unity mode the superclass
 * setup is skipped, so the context must already have come from setApplicationContext. getInstance
 * can also build an instance itself through the int constructor, which runs onCreate directly.
 * Configuration changes record a preference flag, and font-triggered changes are told apart
 * through a public static flag.
 */
package com.quadetia.themestore;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.channel.base.BaseDeviceInfo;
import com.quadetia.themestore.channel.coolpad.CoolpadFeatureConfig;
import com.quadetia.themestore.util.ImageLoader;
import com.quadetia.themestore.util.FileUtil2;
import com.quadetia.themestore.util.ThemeLog;
import com.quadetia.themestore.util.ThemeConstants;
import com.quadetia.themestore.database.ThemeDatabase;
import com.quadetia.themestore.database.StoreConfig;
import com.velvotia.android.launcher2.LauncherAppstate;
import com.velvotia.android.launcher2.theme.ThemeApplication;

public class StoreApplication extends ThemeApplication {

    /**
     * Set either by onCreate or by setApplicationContext, and read by getContext and every later
     * step of onCreate.
     */
    private static Context mContext = null;
    private static StoreApplication mThis = null;
    private static Application mApplication=null;
    private static int mScreenWidth = 0;
    private static int mScreenHeight = 0;
    private static String mChannel = null;
    private static int mVersionCode = 0;
    private static String mVersionName = "";
    private static String mLanguage = null;
    private static BaseDeviceInfo mDeviceInfo = null;
    /**
     * Must be set through setUnityMode before onCreate runs, because it decides whether the
     * superclass is initialised.
     */
    private static boolean sIsUnityMode = false;
    /**
     * Set to true elsewhere before a font change, then consumed and cleared by the next
     * onConfigurationChanged call.
     */
    public static boolean isonConfigurationFromFontChanged = false;

    @Override
    public void onCreate() {
        if(!sIsUnityMode){
            super.onCreate();
            mContext = this.getApplicationContext();
            mThis = this;
        }else{
            // In unity mode mContext is not assigned here, so setApplicationContext must have been
            // called first or the next line dereferences null.
            ThemeDatabase.AUTHORITY = "com.quadetia.themestore.alphago";
        }

        mContext = mContext.getApplicationContext();
        // The launcher's classes that the store uses (NotificationHelper) run on this context.
        LauncherAppstate.setContext(mContext);
        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        FileUtil2.makeDirs(ThemeConstants.CACHE_DIR);
        ThemeLog.debug("init datapool,bitmaputil-");
        ThemeDataStore.getInstance();
        ImageLoader.init();
        ThemeLog.debug("init datapool,bitmaputil+");

        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Only NameNotFoundException is caught below; on that error the channel keeps its
            // previous value, null at start, and the version stays 0 and "".
            mChannel = info.metaData.getString("IBIMUYUCHANNEL");
            // Only "coolpad" is remapped: abroad builds on coolpad or ivvi become
            // "coolpad_yinni_yuenan", ivvi at home becomes "coolpad_ivvi", and every other case
            // stays "coolpad".
            if ("coolpad".equals(mChannel)) {
                if (CoolpadFeatureConfig.isAbroad() && CoolpadFeatureConfig.isCoolPad()) {
                    mChannel = "coolpad_yinni_yuenan";
                } else if (CoolpadFeatureConfig.isAbroad() && CoolpadFeatureConfig.isIvvi()) {
                    mChannel = "coolpad_yinni_yuenan";
                } else if (CoolpadFeatureConfig.isIvvi()) {
                    mChannel = "coolpad_ivvi";
                }
            }

            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            mVersionCode = pinfo.versionCode;
            mVersionName = pinfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mLanguage = mContext.getResources().getConfiguration().locale.getLanguage();
        ThemeLog.debug("current language = " + mLanguage);
        // The comparison ignores case, so "TestChannel" also skips device info, and getDeviceInfo
        // then returns null.
        if (!"testChannel".equalsIgnoreCase(mChannel)) {
            mDeviceInfo = new BaseDeviceInfo(mContext);
        }
    }

    public StoreApplication() {
    }

    /**
     * The int argument is unused; it only selects this path, which runs the whole onCreate
     * immediately.
     */
    public StoreApplication(int i) {
        onCreate();
    }

    public static StoreApplication getInstance() {
        if (mThis == null) {
            // Used when no instance was stored by onCreate, for example in unity mode, where mThis
            // is never assigned.
            mThis = new StoreApplication(1);
        }
        return mThis;
    }

    public static Context getContext() {
        return mContext;
    }

    public static int getScreenWidth() {
        return mScreenWidth;
    }

    public static int getScreenHeight() {
        return mScreenHeight;
    }

    public static String getChannel() {
        return mChannel;
    }

    public static int getVersionCode() {
        return mVersionCode;
    }

    public static String getVersionName() {
        return mVersionName;
    }

    public static BaseDeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public static String getLanguage() {
        return mLanguage;
    }

    /**
     * 是否为该厂商定制渠道
     */
    public static boolean isZte() {
        return null != mChannel && mChannel.equals("zte");
    }

    /**
     * 是否为该厂商国际版渠道
     */
    public static boolean isCoolpadAbroad() {
        // Matches the remapped name produced in onCreate, not the raw meta-data value.
        return null != mChannel && mChannel.equals("coolpad_yinni_yuenan");
    }

    /**
     * 是否为该厂商民用渠道
     */
    public static boolean isCoolpadCivil() {
        // Covers the unmapped "coolpad" channel and its domestic ivvi variant, but not the abroad
        // name.
        return null != mChannel && (mChannel.equals("coolpad") || mChannel.equals("coolpad_ivvi"));
    }

    /**
     * 判断是否是alphago渠道
     */
    public static boolean isAlphaGo() {
        // A prefix test, so both "alphago_x" and "alphago_lockscreen_x" count as alphago.
        return mChannel != null && mChannel.startsWith("alphago_");
    }

    /**
     * 判断是否是用了alphago_lockscreen渠道程序
     */
    public static boolean isAlphaGoLockscreen() {
        return mChannel != null && mChannel.startsWith("alphago_lockscreen_");
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        SharedPreferences preferences = StoreConfig.getInstance().getPreferences();
        // A font-triggered change only records its flag and does not call the superclass.
        if (isonConfigurationFromFontChanged) {
            // commit writes synchronously, so the flag is stored before this method returns.
            preferences.edit().putBoolean("IsSetFontNocheckUpgrade", true).commit();
            isonConfigurationFromFontChanged = false;
        } else {
            preferences.edit().putBoolean("IsSetLanguage", true).commit();
            if (!sIsUnityMode) {
                super.onConfigurationChanged(configuration);
            }
        }
    }

    public static void setApplicationContext(Application application) {
        mApplication=application;
        // Both fields point at the same object, so getContext returns the given application, not
        // its application context.
        mContext=application;
    }

    public static Application getApplication(){
        // An application set explicitly takes precedence; otherwise this may return null if no
        // instance exists yet.
        return (mApplication!=null)?mApplication:mThis;
    }

    public static void setUnityMode(boolean isUnityMode) {
        sIsUnityMode = isUnityMode;
    }

    public static boolean isUnityMode() {
        return sIsUnityMode;
    }
}
