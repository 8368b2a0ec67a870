package com.quadetia.themestore.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Locale;

import com.quadetia.themestore.analytics.CityData;
import com.quadetia.themestore.analytics.CityPacket;
import com.quadetia.themestore.analytics.EventTracker;
import com.quadetia.themestore.analytics.LocationData;
import com.quadetia.themestore.analytics.LocationPacket;
import com.quadetia.themestore.analytics.StatsTracker;

/**
 * Follows the device's coarse location once statistics are set up: each new location becomes the
 * default LocationData (and its city the default CityData) and is recorded as a location and a
 * city packet.
 */
public class LocationTracker implements LocationListener {
	private static final String TAG = "LocationTracker";
	private static final long MIN_TIME = 30 * 60 * 1000;
	private static final float MIN_DISTANCE = 1000;

	private static LocationTracker instance = null;
	private Context context;

	public static synchronized LocationTracker getInstance() {
		if (instance == null) {
			instance = new LocationTracker();
		}
		return instance;
	}

	/**
	 * Starts from the last known location and asks the network provider for updates. Does nothing
	 * before StatsTracker.init, or without the location permission.
	 */
	public void startUpdates() {
		context = StatsTracker.getInstance().getContext();
		if (context == null) {
			return;
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (last != null) {
				onLocationChanged(last);
			}
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this,
					Looper.getMainLooper());
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission");
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "no network location provider");
		}
	}

	@Override
	public void onLocationChanged(final Location location) {
		// The address lookup may go to the network, so it runs off the main thread.
		new Thread() {
			@Override
			public void run() {
				report(location);
			}
		}.start();
	}

	void report(Location location) {
		String city = "";
		String addr = "";
		if (Geocoder.isPresent()) {
			try {
				List<Address> list = new Geocoder(context, Locale.getDefault())
						.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (list != null && !list.isEmpty()) {
					Address a = list.get(0);
					city = a.getLocality() == null ? "" : a.getLocality();
					addr = a.getAddressLine(0) == null ? "" : a.getAddressLine(0);
				}
			} catch (Exception e) {
				Log.w(TAG, "address lookup failed", e);
			}
		}
		LocationData.setDefault(city, addr, location.getLongitude(), location.getLatitude());
		CityData.setDefault(city);
		EventTracker.getInstance().track(new LocationPacket(LocationData.copy()));
		EventTracker.getInstance().track(new CityPacket(city));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
