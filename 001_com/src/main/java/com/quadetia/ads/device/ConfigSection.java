/*
 * Wraps a ConfigStore as a JsonObjectBean and nests the store's JSON one level deeper: the section
 * writes an object under "configInfos" whose own "configInfos" key holds the array. Reading
 * expects the same double nesting.
 */
package com.quadetia.ads.device;

import com.quadetia.ads.config.ConfigStore;
import com.quadetia.ads.json.JsonObjectBean;
import com.quadetia.ads.json.JsonObjectBeanFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigSection extends JsonObjectBean {

    public static JsonObjectBeanFactory CREATOR = new JsonObjectBeanFactory(ConfigSection.class);

    public ConfigStore store;

    /**
     * The default constructor supplies an empty store.
     */
    public ConfigSection() {
        this(new ConfigStore());
    }

    public ConfigSection(ConfigStore store) {
        super();

        this.store = store;
    }

    @Override
    public void writeToJsonObject(JSONObject node) {
        JSONObject cfgSectionObj = new JSONObject();
        store.writeToJsonObject(cfgSectionObj);

        try {
            node.put("configInfos", cfgSectionObj);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }

    }

    @Override
    public void readFromJsonObject(JSONObject node) {
        try {
            // Expects input such as {"configInfos":{"configInfos":[...]}}; if the outer key is
            // missing, a JSONException is rethrown unchecked.
            JSONObject cfgSectionObj = node.getJSONObject("configInfos");
            store.readFromJsonObject(cfgSectionObj);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
