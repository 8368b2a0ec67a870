/*
 * Represents an ad error as a numeric code with a message, and provides shared instances for the
 * standard codes. It converts itself to and from a JSONObject under the keys errorCode and
 * errorMessage. The public no-argument constructor and the CREATOR factory built for this class go
 * with readFromJsonObject, which fills in the fields of a blank instance.
 */
package com.quadetia.ads.data;

import com.quadetia.ads.base.AdErrorBase;
import com.quadetia.ads.json.JsonObjectBeanFactory;
import com.quadetia.ads.json.JsonObjectSerializable;

import org.json.JSONObject;

public class AdError2 implements AdErrorBase, JsonObjectSerializable {

    public static final int ERROR_CODE_NETWORK = 1000;

    public static final int ERROR_CODE_NO_FILL = 1001;

    public static final int ERROR_CODE_RELOADED = 1002;

    public static final int ERROR_CODE_SERVER = 2000;

    public static final int ERROR_CODE_INTERNAL = 2001;

    public static final int ERROR_CODE_MEDIATION = 3001;

    /**
     * These shared constants are mutable through package access and readFromJsonObject, so reading
     * JSON into one of them changes it for every holder.
     */
    public static final AdError2 NETWORK_ERROR = new AdError2(ERROR_CODE_NETWORK, "Network Error");

    public static final AdError2 NO_FILL_ERROR = new AdError2(ERROR_CODE_NO_FILL, "No Fill");

    public static final AdError2 TOO_FREQUENT_ERROR = new AdError2(ERROR_CODE_RELOADED, "Ad was re-loaded too frequently");

    public static final AdError2 SERVER_ERROR = new AdError2(ERROR_CODE_SERVER, "Server Error");

    public static final AdError2 INTERNAL_ERROR = new AdError2(ERROR_CODE_INTERNAL, "Internal Error");

    public static final AdError2 MEDIATION_ERROR = new AdError2(ERROR_CODE_MEDIATION, "Mediation Error");

    public static JsonObjectBeanFactory CREATOR = new JsonObjectBeanFactory(AdError2.class);

    int errorCode;

    String errorMessage;

    public AdError2() {

    }

    public AdError2(int i, String s) {
        this.errorCode = i;
        this.errorMessage = s;
    }

    @Override
    public Object getObject() {
        return this;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void writeToJsonObject(JSONObject resultJsonObject) {
        try {
            // If errorMessage is null, JSONObject.put removes the key instead of storing it, and a
            // later readFromJsonObject on that object fails on the missing errorMessage.
            resultJsonObject.put("errorCode", errorCode);
            resultJsonObject.put("errorMessage", errorMessage);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void readFromJsonObject(JSONObject resultJsonObject) {
        try {
            // getInt and getString throw JSONException for a missing key or an unconvertible
            // value. Because errorCode is assigned first, a bad errorMessage leaves the new code
            // paired with the old message. The exception then escapes unwrapped even though the
            // method declares no throws clause.
            errorCode = resultJsonObject.getInt("errorCode");
            errorMessage = resultJsonObject.getString("errorMessage");
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows the original (possibly checked) exception unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // T erases to Throwable, so the cast never fails and t is thrown as it is; the
        // RuntimeException return type exists only so callers can write throw.
        throw (T) t;
    }
}
