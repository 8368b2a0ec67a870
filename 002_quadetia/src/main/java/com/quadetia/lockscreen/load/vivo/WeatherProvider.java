/*
 * Process-wide weather source: init starts a refresh handler and registers receivers for
 * weather-update and location-change broadcasts, each built with this instance; loadWeather copies
 * the current city's weather into the shared query bundle and publishes it; release undoes init.
 */
package com.quadetia.lockscreen.load.vivo;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

import com.quadetia.engine.content.ContentSource;
import com.quadetia.engine.content.WeatherInfo;
import com.quadetia.serviceconversion.StatusReporter;

/**
 * 提供天气信息
 * 
 */
public final class WeatherProvider extends ContentSource {
	private static WeatherProvider instance = null;

	private WeatherUpdateReceiver updateReceiver = null;

	private LocationChangeReceiver locationReceiver = null;

	Handler refreshHandler = null;

	/**
	 * Synchronized lazy creation, so concurrent first calls still share one instance.
	 */
	public static synchronized WeatherProvider getInstance() {
		if (instance == null) {
			instance = new WeatherProvider();
		}
		return instance;
	}

	@Override
	public synchronized void init(Context c) {
		// A non-null context means init already ran; later calls return without registering the
		// receivers twice.
		if (context != null) {
			return;
		}
		super.init(c);

		refreshHandler = new WeatherRefreshHandler(this);
		refreshHandler.sendEmptyMessage(0);

		updateReceiver = new WeatherUpdateReceiver(this);
		IntentFilter updateFilter = new IntentFilter(
				"com.vivo.weather.ACTION_UPDATE_SUCCESS");
		c.registerReceiver(updateReceiver, updateFilter);

		locationReceiver = new LocationChangeReceiver(this);
		IntentFilter locationFilter = new IntentFilter(
				"com.vivo.weather.ACTION_LBSCHANGE");
		c.registerReceiver(locationReceiver, locationFilter);
	}

	@Override
	protected final void publishWeather() {
		notifyChanged();
		// city_name holds an empty string when no weather was found, so the reporter is then given
		// an empty city.
		String city = (String) mQueryBundle.get("city_name");
		StatusReporter.getInstance().setCity(city);
	}

	/**
	 * load weather
	 */
	void loadWeather(Context context) {
		if (VivoWeatherUtils.isAvailable(context)) {
			String cityId = VivoWeatherUtils.getCurrentCity(context);
			// An empty city id skips the query and falls through to the blank fallback below.
			if (!("").equals(cityId)) {
				WeatherInfo weather = VivoWeatherUtils.queryWeather(context, cityId);
				if (weather != null) {
					mQueryBundle.put("city_name", weather.cityName);
					mQueryBundle.put("description", weather.description);
					mQueryBundle.put("temperature", weather.temperature);
					mQueryBundle.put("temperature_range", weather.temperatureRange);
					mQueryBundle.put("weather_type", weather.weatherType);
					mQueryBundle.put("wind", weather.wind);
					publishWeather();
					return;
				}
			}
		}

		// Every failure path writes all six keys as empty strings, so readers never keep values
		// from an earlier successful load.
		mQueryBundle.put("city_name", "");
		mQueryBundle.put("description", "");
		mQueryBundle.put("temperature", "");
		mQueryBundle.put("temperature_range", "");
		mQueryBundle.put("weather_type", "");
		mQueryBundle.put("wind", "");
		publishWeather();
	}

	@Override
	public synchronized void release() {
		// refreshHandler is dereferenced without a null check, so release expects init to have
		// run.
		refreshHandler.removeMessages(0);
		refreshHandler = null;

		if (context != null && updateReceiver != null) {
			context.unregisterReceiver(updateReceiver);
			updateReceiver = null;
		}

		if (context != null && locationReceiver != null) {
			context.unregisterReceiver(locationReceiver);
			locationReceiver = null;
		}
		super.release();
	}
}
