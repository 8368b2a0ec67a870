/*
 * Stand-in for the Facebook Android SDK core (com.facebook.FacebookSdk). It keeps the application
 * id and context it is given and talks to no server. Only the members this project calls.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String applicationId;
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void setApplicationId(String id) {
        applicationId = id;
    }

    public static synchronized String getApplicationId() {
        return applicationId;
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context == null ? null : context.getApplicationContext();
    }

    /** Null until sdkInitialize has run. */
    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }
}
