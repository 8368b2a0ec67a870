/*
 * Stand-in for Facebook app events (com.facebook.appevents.AppEventsLogger). Each logger records
 * the events it is given, in order, and sends nothing. Only the members this project calls.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    /** Event names in the order they were logged. */
    public final List<String> events = new ArrayList<String>();
    /** The parameters of each event (null where none were given), parallel to events. */
    public final List<Bundle> parameters = new ArrayList<Bundle>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        Log.d(TAG, "activateApp " + (context == null ? null : context.getPackageName()));
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public synchronized void logEvent(String eventName, Bundle params) {
        events.add(eventName);
        parameters.add(params);
        Log.d(TAG, eventName + " " + params);
    }
}
