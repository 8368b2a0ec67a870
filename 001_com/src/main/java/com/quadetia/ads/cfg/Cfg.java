/*
 * Holds the ad SDK's settings as mutable static fields, with setters that overwrite them directly,
 * and picks the ad query server from the device locale.
 */
package com.quadetia.ads.cfg;

import android.content.Context;

import com.quadetia.ads.config.AdLoadConfig;

import java.util.Locale;

public class Cfg {
    // 此处服务器请求的动态配置url
    public static final String urlKey = "zkurl";
    public static String apiVersion = "1";
    //普通 http
    public static String serverUrl = "http://ad.adsdk.example/Adsdk/query";
    //普通 http
    public static String overseasServerUrl = "http://oad.adsdk.example/Adsdk/query";
    public static String adLoadMode = "fbFirst";
    public static String channel = null;
    public static int connectTimeout = 15000;
    public static String fbPackageName = "com.alphagolauncher.launcher";

    public static boolean enablePackageName = true;

    public static void setAdLoadMode(String mode) {
        adLoadMode = mode;
    }

    public static void setEnablePackageName(boolean value) {
        Cfg.enablePackageName = value;
    }

    public static void setChannel(String chn) {
        channel = chn;
    }

    public static void setFbPakageName(String name) {
        fbPackageName = name;
    }

    /**
     * Only a locale exactly equal to Locale.CHINA (zh_CN) keeps serverUrl; zh_TW, plain zh or any
     * other locale switches to overseasServerUrl.
     */
    public static String getServerUrl(Context context) {
        String defaultUrl = serverUrl;
        Locale locale = context.getResources().getConfiguration().locale;
        if (!locale.equals(Locale.CHINA)) {
            defaultUrl = overseasServerUrl;
        }
        // The chosen URL is passed as both arguments, so resolveUrl receives the same locale-based
        // value twice and its result is what callers get.
        return AdLoadConfig.getInstance().resolveUrl(defaultUrl, defaultUrl);
    }
}
