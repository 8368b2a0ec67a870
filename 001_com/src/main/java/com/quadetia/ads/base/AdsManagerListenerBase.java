package com.quadetia.ads.base;

/**
 * Hears the result of a batch load of native ads.
 */
public interface AdsManagerListenerBase {

    void onAdsLoaded();

    void onAdError(AdErrorBase error);
}
