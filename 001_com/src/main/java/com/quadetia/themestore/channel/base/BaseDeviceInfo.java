package com.quadetia.themestore.channel.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;


/**
 * The device facts the store reports: ids, model, Android version, operator and network.
 */
public class BaseDeviceInfo {
	private final Context context;

	public BaseDeviceInfo(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The phone's device id, or "" when it cannot be read (no permission, no phone). */
	public String getIMEI() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/** The Android id of this user on this device. */
	public String getUserId() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public String getProductModel() {
		return Build.MODEL;
	}

	public String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getNetworkOperatorName() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getNetworkOperatorName();
		return name == null ? "" : name;
	}

	/** The ConnectivityManager type of the active network, or -1 with none. */
	public int getNetworkType() {
		NetworkInfo info = activeNetwork();
		return info == null ? -1 : info.getType();
	}

	/** "wifi", "mobile" or "other" for the active network, or "none". */
	public String getNetworkTypeString() {
		int type = getNetworkType();
		return type == -1 ? "none" : type == ConnectivityManager.TYPE_WIFI ? "wifi"
				: type == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
	}

	private NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
