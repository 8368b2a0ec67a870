package com.quadetia.themestore.analytics;

import android.content.Context;

/**
 * Holds the application context and the channel that the statistics are made for. The location
 * reports start from its context.
 */
public class StatsTracker {
	private static StatsTracker instance = null;

	private Context context;
	private String channel;

	public static synchronized StatsTracker getInstance() {
		if (instance == null) {
			instance = new StatsTracker();
		}
		return instance;
	}

	public synchronized void init(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Null before init. */
	public synchronized Context getContext() {
		return context;
	}

	public synchronized void setChannel(String channel) {
		this.channel = channel;
	}
}
