/*
 * Holds an ad image's URL, width and height and serializes them to and from a JSONObject under the
 * keys url, width and height.
 */
package com.quadetia.ads.data;

import com.quadetia.ads.base.ImageBase;
import com.quadetia.ads.json.JsonObjectBeanFactory;
import com.quadetia.ads.json.JsonObjectSerializable;

import org.json.JSONObject;

public class AdImage implements ImageBase, JsonObjectSerializable {

    String url;
    int width;
    int height;
    public static JsonObjectBeanFactory CREATOR = new JsonObjectBeanFactory(AdImage.class);

    @Override
    public Object getObject() {
        return this;
    }

    /**
     * The empty URL and zero size keep getters non-null and defined until readFromJsonObject
     * replaces them.
     */
    public AdImage() {
        url = "";
        width = 0;
        height = 0;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void writeToJsonObject(JSONObject resultJsonObject) {
        try {
            resultJsonObject.put("url", url);
            resultJsonObject.put("width", width);
            resultJsonObject.put("height", height);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

    }

    @Override
    public void readFromJsonObject(JSONObject resultJsonObject) {
        try {
            // Fields are read in order, so if width is missing or not an integer, url is already
            // updated while width and height keep their old values. The JSONException then escapes
            // unwrapped through sneakyThrow.
            url = resultJsonObject.getString("url");
            width = resultJsonObject.getInt("width");
            height = resultJsonObject.getInt("height");
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows the original (possibly checked) exception unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
