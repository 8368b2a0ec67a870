package com.quadetia.ads.device;

/**
 * The device facts that ZkSDK.init gathers; they go with every query to the ad server.
 */
public class DeviceInfo {
    public static String deviceId = "";
    public static String androidId = "";
    public static int sdkVersion = 0;
    public static String model = "";
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    public static void init(String deviceId, String androidId, int sdkVersion, String model, int width, int height) {
        DeviceInfo.deviceId = deviceId;
        DeviceInfo.androidId = androidId;
        DeviceInfo.sdkVersion = sdkVersion;
        DeviceInfo.model = model;
        DeviceInfo.screenWidth = width;
        DeviceInfo.screenHeight = height;
    }
}
