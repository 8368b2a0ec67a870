package com.quadetia.lockscreen.load.vivo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 0 reloads the provider's weather.
 */
final class WeatherRefreshHandler extends Handler {
	private final WeatherProvider provider;

	WeatherRefreshHandler(WeatherProvider provider) {
		super(Looper.getMainLooper());
		this.provider = provider;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0 && provider.context != null) {
			provider.loadWeather(provider.context);
		}
	}
}
