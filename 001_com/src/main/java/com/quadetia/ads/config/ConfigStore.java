/*
 * Holds string key/value configuration pairs in a map and converts them to and from JSON under
 * "configInfos", as an array of objects with "key" and "value" fields. Writing and reading use the
 * same layout, so the output of writeToJsonObject can be read back by readFromJsonObject. JSON
 * errors are rethrown unchecked through sneakyThrow.
 */
package com.quadetia.ads.config;

import com.quadetia.ads.json.JsonObjectBeanFactory;
import com.quadetia.ads.json.JsonObjectSerializable;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigStore implements JsonObjectSerializable {
    public static JsonObjectBeanFactory CREATOR = new JsonObjectBeanFactory(ConfigStore.class);
    // Instance variables ------------------------------------
    public HashMap configs = new HashMap();

    public ConfigStore() {
        super();
    }

    /**
     * The entries are copied into this store's own map, so later changes to the argument map are
     * not seen here.
     */
    public ConfigStore(HashMap configs) {
        super();

        this.configs.putAll(configs);
    }

    // Accessing ---------------------------------------------
    public HashMap getConfigs() {
        // Returns the live map, so changes made by callers show up in the next serialization.
        return configs;
    }

    public void putConfig(String key, String value) {
        this.configs.put(key, value);
    }

    public String getConfig(String key) {
        return (String) this.configs.get(key);
    }

    // Reading and writing -----------------------------------
    @Override
    public void writeToJsonObject(JSONObject root) {
        JSONArray array = new JSONArray();

        // For example, a map holding a→1 is written as {"configInfos":[{"key":"a","value":"1"}]}.
        for (String key : (Set<String>) configs.keySet()) {
            JSONObject cfg = new JSONObject();

            try {
                cfg.put("key", key);
                cfg.put("value", configs.get(key));
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }

            array.put(cfg);
        }

        try {
            root.put("configInfos", array);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void readFromJsonObject(JSONObject root) {
        try {
            // The map is cleared first, so a read replaces the contents rather than merging; if
            // parsing fails partway, only the entries read before the failure remain.
            configs.clear();
            JSONArray array = root.getJSONArray("configInfos");

            for (int i = 0; i < array.length(); i++) {
                JSONObject cfgObj = array.getJSONObject(i);
                String key = cfgObj.getString("key");
                String value = cfgObj.getString("value");
                configs.put(key, value);
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked JSONException escapes without a throws
        // clause; the return type only lets callers write "throw".
        throw (T) thrown;
    }

}
