package com.quadetia.ads.facebook;

import com.facebook.ads.AdError;
import com.quadetia.ads.base.AdErrorBase;

/**
 * Adapts the SDK's AdError to AdErrorBase; getObject returns that error.
 */
public class AdErrorFb implements AdErrorBase {
    AdError error;

    public AdErrorFb(AdError error) {
        this.error = error;
    }

    @Override
    public int getErrorCode() {
        return error.getErrorCode();
    }

    @Override
    public String getErrorMessage() {
        return error.getErrorMessage();
    }

    @Override
    public Object getObject() {
        return error;
    }
}
