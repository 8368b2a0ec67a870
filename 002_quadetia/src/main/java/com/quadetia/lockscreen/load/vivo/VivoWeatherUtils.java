package com.quadetia.lockscreen.load.vivo;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quadetia.engine.content.WeatherInfo;

/**
 * Reads the weather app's content provider: the current city, and a city's weather.
 */
final class VivoWeatherUtils {
	static final String AUTHORITY = "com.vivo.weather.provider";

	static final Uri CITY_URI = Uri.parse("content://" + AUTHORITY + "/city");

	static final Uri WEATHER_URI = Uri.parse("content://" + AUTHORITY + "/weather");

	static boolean isAvailable(Context context) {
		ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(AUTHORITY);
		if (client == null) {
			return false;
		}
		client.release();
		return true;
	}

	/**
	 * Id of the city the weather app shows, or "".
	 */
	static String getCurrentCity(Context context) {
		Cursor cursor = context.getContentResolver().query(CITY_URI, new String[] { "city_id" }, null, null, null);
		if (cursor == null) {
			return "";
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : "";
		} finally {
			cursor.close();
		}
	}

	static WeatherInfo queryWeather(Context context, String cityId) {
		Cursor cursor = context.getContentResolver().query(WEATHER_URI,
				new String[] { "city", "description", "temperature", "temperature_range", "weather_type", "wind" },
				"city_id = ?", new String[] { cityId }, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			WeatherInfo weather = new WeatherInfo();
			weather.cityName = cursor.getString(0);
			weather.description = cursor.getString(1);
			weather.temperature = cursor.getString(2);
			weather.temperatureRange = cursor.getString(3);
			weather.weatherType = cursor.getString(4);
			weather.wind = cursor.getString(5);
			return weather;
		} finally {
			cursor.close();
		}
	}
}
