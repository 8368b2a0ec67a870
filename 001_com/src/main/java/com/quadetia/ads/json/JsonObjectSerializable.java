package com.quadetia.ads.json;

import org.json.JSONObject;

/**
 * JsonListHelper and JsonObjectBean.toString call writeToJsonObject, and JsonObjectBeanFactory
 * calls readFromJsonObject.
 */
public interface JsonObjectSerializable {
    void writeToJsonObject(JSONObject json);

    void readFromJsonObject(JSONObject json);
}
