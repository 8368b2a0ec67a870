/*
 * Keeps one instance per name, each giving access to a private SharedPreferences file called
 * zooking_info followed by that name.
 */
package com.quadetia.ads.citycode;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class StorageManager2
{

    private static final String TAG = "SimpleStorageManager";

    private static final String PREFS_NAME = "zooking_info";
    private SharedPreferences preferences;
    private Context context;
    private static HashMap instances = new HashMap();
    private String name = "";


    public static synchronized StorageManager2 getInstance(String name)
    {
        // Instances are created lazily and never removed, so repeated calls with the same name
        // return the same object. The no-name form uses "", which maps to the file zooking_info.
        if (instances.get(name) == null)
        {
            StorageManager2 instance = new StorageManager2();
            instance.name = name;
            instances.put(name, instance);
        }

        return (StorageManager2) instances.get(name);
    }

    public static synchronized StorageManager2 getInstance()
    {
        return getInstance("");
    }

    public void init(Context context)
    {
        // Only the first init call binds a context and opens the file, and later calls are
        // ignored. getPreferences returns null until init has run.
        if (this.context == null)
        {
            this.context = context;
            preferences = this.context.getSharedPreferences(PREFS_NAME+name, Context.MODE_PRIVATE);
        }
    }

    public SharedPreferences getPreferences(){
        return preferences;
    }

}
