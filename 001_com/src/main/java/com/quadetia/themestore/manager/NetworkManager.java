/*
 * Tracks whether the device has a mobile or Wi-Fi connection and what kind it is, and pushes every
 * change to registered listeners. One shared instance is created on the first getInstance call. It
 * registers a receiver for connectivity broadcasts on the application context. Each broadcast
 * recomputes connected and networkType and then calls all listeners with the new values. release
 * unregisters the receiver and drops the instance, so a later getInstance builds and registers a
 * fresh one.
 */
package com.quadetia.themestore.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.quadetia.themestore.util.ThemeLog;

import java.util.ArrayList;

public class NetworkManager {
	private static final String TAG = "NetworkManager";
	public static final int TYPE_NONE = 0;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_MOBILE_FAST = 3;
	public static final int TYPE_MOBILE_SLOW = 4;
	public static final int TYPE_5 = 5;

	private static NetworkManager instance = null;
	private Context appContext;
	private boolean connected = false;
	/**
	 * Starts at 0, the value of TYPE_NONE, and is written only by the receiver, so while
	 * disconnected it keeps the last type that was seen.
	 */
	private int networkType = 0;
	private ArrayList<NetworkChangeListener> listeners;

	public static synchronized NetworkManager getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkManager(context);
		}
		return instance;
	}

	public static synchronized void release() {
		if (instance != null) {
			instance.unregister();
			instance = null;
		}
	}

	private NetworkManager(Context context) {
		// The application context is kept so the singleton does not hold the caller's context, and
		// unregister must use this same context.
		this.appContext = context.getApplicationContext();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.appContext.registerReceiver(connectionReceiver, filter);
		listeners = new ArrayList<NetworkChangeListener>();
	}

	private void unregister() {
		if (appContext != null) {
			appContext.unregisterReceiver(connectionReceiver);
			appContext = null;
		}
	}

	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ThemeLog.debug(TAG, "ConnectionReceiver.onReceive()");
			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Only the mobile and Wi-Fi networks are checked here, so a link of any other type
			// counts as not connected.
			if ((mobNetInfo == null || !mobNetInfo.isConnected())
					&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
				// 当前的网络连接不可用
				connected = false;
			} else {
				connected = true;
				// If the active network is neither Wi-Fi nor mobile, or is null, networkType is
				// left unchanged even though connected is true.
				NetworkInfo info = connectMgr.getActiveNetworkInfo();
				if (info != null) {
					if (info.getType() == ConnectivityManager.TYPE_WIFI) {
						networkType = TYPE_WIFI;
					} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
						int subType = info.getSubtype();
						// EDGE, GPRS and CDMA count as slow, and every other mobile subtype,
						// including an unknown one, counts as fast.
						if (subType == TelephonyManager.NETWORK_TYPE_EDGE
								|| subType == TelephonyManager.NETWORK_TYPE_GPRS
								|| subType == TelephonyManager.NETWORK_TYPE_CDMA) {
							networkType = TYPE_MOBILE_SLOW;
						} else {
							networkType = TYPE_MOBILE_FAST;
						}
					}
				}
			}
			notifyListeners();
		}
	};

	public void addListener(NetworkChangeListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
			// A new listener gets the current state at once, so it does not have to wait for the
			// next broadcast.
			listener.onNetworkChanged(connected, networkType);
		}
	}

	public void removeListener(NetworkChangeListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * 当前是否联网
	 */
	public boolean isConnected() {
		return connected;
	}

	public int getNetworkType() {
		return networkType;
	}

	private void notifyListeners() {
		// Listeners are called in the order they were added, on the thread that delivers the
		// broadcast.
		for (int i = 0; i < listeners.size(); i++) {
			NetworkChangeListener listener = listeners.get(i);
			listener.onNetworkChanged(connected, networkType);
		}
	}

	public interface NetworkChangeListener {
		void onNetworkChanged(boolean connected, int networkType);
	}
}
