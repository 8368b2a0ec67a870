/*
 * Stand-in for Umeng analytics (com.umeng.analytics.AnalyticsConfig): keeps the app key and
 * channel it is given. Only the members this project calls.
 */
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {
    static String appkey;
    static String channel;

    public static void setAppkey(Context context, String key) {
        appkey = key;
    }

    public static void setChannel(String ch) {
        channel = ch;
    }
}
