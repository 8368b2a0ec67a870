package com.quadetia.ads.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadetia.ads.cfg.Cfg;
import com.quadetia.ads.citycode.Logger;
import com.quadetia.ads.citycode.StorageManager2;
import com.quadetia.ads.data.PackageContextWrapper;
import com.quadetia.ads.device.ConfigSection;
import com.quadetia.ads.device.DeviceInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The ad configuration the ad server hands out (key/value pairs): loaded once in the background
 * by start(), kept in the StorageManager2 preferences, so the last one received applies from the
 * next start on. Keys: Cfg.urlKey overrides the server URL, a placement id maps to the id used
 * in its place, "adLoadMode" (or "adLoadMode_" + placement id) gives the load mode.
 */
public class AdLoadConfig {
    static final String TAG = "AdLoadConfig";
    static final String PREF_CONFIG = "adConfig";
    static final String KEY_LOAD_MODE = "adLoadMode";

    private static AdLoadConfig instance = null;

    private Context context;
    private volatile ConfigStore store = new ConfigStore();

    public static synchronized AdLoadConfig getInstance() {
        if (instance == null) {
            instance = new AdLoadConfig();
        }
        return instance;
    }

    /**
     * Reads the configuration saved by the last load.
     */
    public void init(Context context) {
        this.context = context;
        StorageManager2.getInstance().init(context);
        String saved = StorageManager2.getInstance().getPreferences().getString(PREF_CONFIG, null);
        ConfigStore loaded = new ConfigStore();
        if (saved != null) {
            try {
                loaded = (ConfigStore) ConfigStore.CREATOR.create(new JSONObject(saved));
            } catch (Exception e) {
                Logger.getInstance().error(TAG, "saved config unreadable: " + e);
            }
        }
        store = loaded;
    }

    public void start() {
        new WorkerThread(this).start();
    }

    /**
     * Asks the ad server for the configuration and keeps it; on failure the one held stays.
     */
    void loadConfig() {
        try {
            JSONObject json = query(new HashMap<String, String>());
            ConfigSection section = (ConfigSection) ConfigSection.CREATOR.create(json);

            // Saved before it applies, so a config in use is always one that was kept.
            JSONObject saved = new JSONObject();
            section.store.writeToJsonObject(saved);
            SharedPreferences prefs = StorageManager2.getInstance().getPreferences();
            prefs.edit().putString(PREF_CONFIG, saved.toString()).commit();
            store = section.store;
            Logger.getInstance().debug(TAG, "config " + saved);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, "loadConfig failed: " + e);
        }
    }

    /**
     * One query to the ad server (Cfg.getServerUrl) with the given parameters plus what Cfg and
     * DeviceInfo hold; returns the answer's JSON.
     */
    public JSONObject query(HashMap<String, String> params) throws Exception {
        params.put("apiVersion", Cfg.apiVersion);
        if (!params.containsKey("channel")) {
            params.put("channel", Cfg.channel);
        }
        params.put("packageName", new PackageContextWrapper(context).getPackageName());
        params.put("language", Locale.getDefault().toString());
        params.put("deviceId", DeviceInfo.deviceId);
        params.put("androidId", DeviceInfo.androidId);
        params.put("sdk", String.valueOf(DeviceInfo.sdkVersion));
        params.put("model", DeviceInfo.model);
        params.put("width", String.valueOf(DeviceInfo.screenWidth));
        params.put("height", String.valueOf(DeviceInfo.screenHeight));

        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(Cfg.getServerUrl(context)).openConnection();
        try {
            conn.setConnectTimeout(Cfg.connectTimeout);
            conn.setReadTimeout(Cfg.connectTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                text.write(buf, 0, n);
            }
            in.close();
            return new JSONObject(text.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    private String get(String key, String dflt) {
        String value = store.getConfig(key);
        return value != null && value.length() > 0 ? value : dflt;
    }

    /**
     * The server URL from the configuration (Cfg.urlKey), else url, else dflt.
     */
    public String resolveUrl(String url, String dflt) {
        return get(Cfg.urlKey, url != null && url.length() > 0 ? url : dflt);
    }

    /**
     * The id the configuration maps placementId to, else dflt.
     */
    public String resolvePlacementId(String placementId, String dflt) {
        return placementId == null ? dflt : get(placementId, dflt);
    }

    /**
     * The load mode ("fbFirst", "zkFirst", "zkOnly") configured for the placement, else the
     * configured one for all placements, else dflt.
     */
    public String getLoadMode(String placementId, String dflt) {
        return get(KEY_LOAD_MODE + "_" + placementId, get(KEY_LOAD_MODE, dflt));
    }
}
