package com.quadetia.themestore.analytics;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

/**
 * Holds the one app-events logger that every screen logs its events to (logEvent(name[, params])).
 */
public class AnalyticsHelper {
	private static AnalyticsHelper instance = null;

	public final AppEventsLogger logger;

	private AnalyticsHelper() {
		logger = AppEventsLogger.newLogger(FacebookSdk.getApplicationContext());
	}

	public static synchronized AnalyticsHelper getInstance() {
		if (instance == null) {
			instance = new AnalyticsHelper();
		}
		return instance;
	}
}
