package com.quadetia.ads.json;

import org.json.JSONArray;

/**
 * Creates a bean from a JSONArray.
 */
public interface JsonArrayFactory {
    /**
     * Implementations may throw JSONException undeclared, as JsonArrayBeanFactory does.
     */
    JsonArraySerializable create(JSONArray array);
}
