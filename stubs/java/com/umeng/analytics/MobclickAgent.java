/*
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent). It records the events and the
 * pages and sessions it is told about, in order, as text lines, and sends nothing. Only the
 * members this project calls.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /** What was recorded, one line each, e.g. "event google_pay {id=12}". */
    public static final List<String> records = new ArrayList<String>();

    private static synchronized void record(String line) {
        records.add(line);
        Log.d(TAG, line + " channel=" + AnalyticsConfig.channel);
    }

    public static void onResume(Context context) {
        record("resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("pause " + context.getClass().getName());
    }

    public static void onPageStart(String page) {
        record("pageStart " + page);
    }

    public static void onPageEnd(String page) {
        record("pageEnd " + page);
    }

    public static void onEvent(Context context, String eventId) {
        record("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record("event " + eventId + " " + map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        record("eventValue " + eventId + " " + map + " " + value);
    }
}
