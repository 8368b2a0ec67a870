package com.quadetia.themestore.analytics;

/**
 * The device's description as a statistics event (code 8): imei, channel, Android version, model,
 * network operator and network type, comma-separated.
 */
public class DeviceReport extends StatEvent {

	public DeviceReport(String imei, String channel, String androidVersion, String model,
			String operator, int networkType) {
		super(8, imei + "," + channel + "," + androidVersion + "," + model + "," + operator + ","
				+ networkType);
	}

	public static void report(String imei, String channel, String androidVersion, String model,
			String operator, int networkType) {
		EventTracker.getInstance().track(
				new DeviceReport(imei, channel, androidVersion, model, operator, networkType));
	}
}
