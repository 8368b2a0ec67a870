package com.quadetia.lockscreen.load.vivo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The weather app's location changed: reload the weather.
 */
final class LocationChangeReceiver extends BroadcastReceiver {
	private final WeatherProvider provider;

	LocationChangeReceiver(WeatherProvider provider) {
		this.provider = provider;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (provider.refreshHandler != null) {
			provider.refreshHandler.sendEmptyMessage(0);
		}
	}
}
