package com.quadetia.ads.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonListHelper {
    public JsonListHelper() {
    }

    /**
     * Each element must implement JsonObjectSerializable, or a ClassCastException is thrown. Each
     * one is written into its own new JSONObject, and list order is kept.
     */
    public static JSONArray toJsonArray(List beans) {
        JSONArray array = new JSONArray();

        for(int i = 0; i < beans.size(); ++i) {
            JSONObject cur = new JSONObject();
            ((JsonObjectSerializable)beans.get(i)).writeToJsonObject(cur);
            array.put(cur);
        }

        return array;
    }

    /**
     * Appends to out and returns that same list. If an element is not an object, a JSONException
     * surfaces unchecked, and the elements before it stay added.
     */
    public static List fillList(JSONArray array, JsonObjectFactory factory, List out) {
        try {
            for(int i = 0; i < array.length(); ++i) {
                out.add(factory.create(array.getJSONObject(i)));
            }

            return out;
        } catch (JSONException e) {
            // rethrow the checked JSONException without declaring it
            throw sneakyThrow(e);
        }
    }

    public static List fromJsonArray(JSONArray array, JsonObjectFactory factory) {
        List beans = new ArrayList();
        return fillList(array, factory, beans);
    }

    /**
     * The cast to T is erased at runtime, so the checked exception leaves unchanged. The return
     * type only lets callers write "throw".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
