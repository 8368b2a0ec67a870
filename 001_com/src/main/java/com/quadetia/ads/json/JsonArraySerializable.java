package com.quadetia.ads.json;

import org.json.JSONArray;

/**
 * Implemented by beans that JsonArrayBeanFactory creates and JsonArrayBean prints.
 */
public interface JsonArraySerializable {
    void writeToJsonArray(JSONArray array);

    void readFromJsonArray(JSONArray array);
}
