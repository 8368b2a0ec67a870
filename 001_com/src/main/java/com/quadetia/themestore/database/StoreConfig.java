/*
 * Hands out one cached StoreConfig per key and maps each to its own private SharedPreferences
 * file, named by appending the key to ThemeStoreConfigs.
 */
package com.quadetia.themestore.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadetia.themestore.StoreApplication;

import java.util.HashMap;

public class StoreConfig {

    /**
     * Synchronized so that two threads asking for a new key get the same instance; the key user
     * opens the file ThemeStoreConfigsuser.
     */
    public static synchronized StoreConfig getInstance(String key) {
        if (instances.get(key) == null) {
            StoreConfig cfg = new StoreConfig();
            cfg.name = key;
            instances.put(key, cfg);
        }
        return instances.get(key);
    }

    public static synchronized StoreConfig getInstance() {
        return getInstance("");
    }

    private String name = "";
    private static HashMap<String, StoreConfig> instances = new HashMap<String, StoreConfig>();

    private static final String PREFS_NAME = "ThemeStoreConfigs";

    public SharedPreferences getPreferences() {
        return StoreApplication.getContext().getSharedPreferences(PREFS_NAME + name, Context.MODE_PRIVATE);
    }
}
