package com.quadetia.ads.json;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonObjectBean extends JsonListHelper implements JsonObjectSerializable {
    /**
     * If writeToJsonObject throws JSONException partway, the fields written so far are still
     * returned.
     */
    public String toString() {
        JSONObject resp = new JSONObject();

        try {
            this.writeToJsonObject(resp);
        } catch (Exception e) {
            // implementations may throw JSONException undeclared; it is ignored, anything else goes on
            if (!(e instanceof JSONException)) {
                throw e;
            }
        }

        return resp.toString();
    }
}
