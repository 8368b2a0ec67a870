/*
 * Sets up the SDK once per process: it keeps the application context, starts Fresco, records
 * device identifiers and screen size, starts ad-config loading, and passes the context and a
 * manifest channel value to the ad manager. The static appContext field also serves as the
 * initialized flag, so repeated init calls do nothing until destroy clears it. After destroy, a
 * later init runs the whole setup again.
 */
package com.quadetia.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quadetia.ads.config.AdLoadConfig;
import com.quadetia.ads.device.DeviceInfo;
import com.quadetia.ads.cfg.Cfg;
import com.quadetia.ads.manager.AdManager;

/**
 * 全局类ZkSDK提供SDK的初始化和注销方法。
 * <p/>
 * SDK使用前必须进行初始化，建议在Application类中的onCreate方法里面进行。程序结束时，建议调用destroy方法注销SDK。<br>
 * SDK初始化示例：
 * <pre style="background-color: rgb(220,220,220); font-size: 80%; padding: 2px;">
 * public class MyApplication extends android.app.Application
 * {
 *     public void onCreate()
 *     {
 *         super.onCreate();
 *         ZkSDK.init(this);
 *     }
 * }
 * </pre>
 */
public class ZkSDK {

    /**
     * Non-null means init has run; destroy sets it back to null.
     */
    public static Context appContext = null;

    /**
     * SDK对象初始化，应该在Application.onCreate() 方法中调用。
     *
     * @param contex 应用程序的Context对象
     */
    public static void init(Context contex) {
        if (appContext == null) {
            appContext = contex;
            Fresco.initialize(appContext);
            initDeviceInfo(appContext);
            // The config singleton receives the context through init before start is called.
            AdLoadConfig.getInstance().init(appContext);
            AdLoadConfig.getInstance().start();
            // getChannel returns null when the meta-data lookup fails, and that null is passed on
            // unchanged.
            AdManager.getInstance().init(appContext,getChannel(appContext));
        }
    }

    /**
     * SDK对象注销，确保SDK账户结束时的事务处理。
     */
    public static void destroy() {
        // Only the first destroy after an init reaches the ad manager; later calls find appContext
        // already null.
        if (appContext != null) {
            appContext = null;
            AdManager.getInstance().destroy();
        }
    }

    private static void initDeviceInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //Android ID
        String androidId = "";
        try {
            androidId = Settings.System.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        //Device ID
        String deviceId = "";
        try {
            deviceId = tm.getDeviceId();
        } catch (Exception e) {

        }


        // Pixel sizes come from the current display metrics.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;


        DeviceInfo.init(deviceId,androidId,android.os.Build.VERSION.SDK_INT, android.os.Build.MODEL, width, height);
    }

    private static String getChannel(Context context){

        String channel = null;
        try {
            Context con = context.getApplicationContext();
            ApplicationInfo appInfo = con.getPackageManager().getApplicationInfo(con.getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest has no meta-data, metaData is null and the resulting exception is
            // caught and logged, so Cfg.setChannel is skipped and null is returned.
            channel = appInfo.metaData.getString("IBIMUYUCHANNEL");
            Cfg.setChannel(channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

}
