package com.quadetia.ads.base;

/**
 * Hears the result of one native ad's load, and its clicks.
 */
public interface AdListenerBase {

    void onError(NativeAdBase ad, AdErrorBase error);

    void onAdLoaded(NativeAdBase ad);

    void onAdClicked(NativeAdBase ad);
}
