package com.quadetia.lockscreen.load.vivo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The weather app updated its weather: reload the weather.
 */
final class WeatherUpdateReceiver extends BroadcastReceiver {
	private final WeatherProvider provider;

	WeatherUpdateReceiver(WeatherProvider provider) {
		this.provider = provider;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (provider.refreshHandler != null) {
			provider.refreshHandler.sendEmptyMessage(0);
		}
	}
}
