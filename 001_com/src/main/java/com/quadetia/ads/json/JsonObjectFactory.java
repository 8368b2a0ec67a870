package com.quadetia.ads.json;

import org.json.JSONObject;

/**
 * Creates a bean from a JSONObject.
 */
public interface JsonObjectFactory {
    /**
     * JsonListHelper.fillList calls this once per element and keeps the order.
     */
    JsonObjectSerializable create(JSONObject jsonObject);
}
