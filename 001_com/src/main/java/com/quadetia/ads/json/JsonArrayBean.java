package com.quadetia.ads.json;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class JsonArrayBean extends JsonListHelper implements JsonArraySerializable {
    /**
     * If writeToJsonArray throws JSONException partway, the elements written so far are still
     * returned.
     */
    public String toString() {
        JSONArray resp = new JSONArray();

        try {
            this.writeToJsonArray(resp);
        } catch (Exception e) {
            // implementations may throw JSONException undeclared; it is ignored, anything else goes on
            if (!(e instanceof JSONException)) {
                throw e;
            }
        }

        return resp.toString();
    }
}
