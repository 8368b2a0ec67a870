/*
 * Describes a manager that loads a batch of native ads, hands them out one by one through
 * nextNativeAd and reports to a listener.
 */
package com.quadetia.ads.base;

public interface NativeAdsManagerBase {
    public boolean isLoaded();

    public void loadAds();

    public int getCount();

    int getUniqueNativeAdCount();

    NativeAdBase nextNativeAd();

    void setListener(AdsManagerListenerBase adListener);

    void disableAutoRefresh();

    String getPlacementId();


    void requestAdsCoverImageSize(int width, int height);

    Object getObject();
}
