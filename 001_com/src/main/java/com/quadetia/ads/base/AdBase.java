package com.quadetia.ads.base;

/**
 * An ad that loads itself: loadAd starts the load, the result goes to the ad's listener.
 */
public interface AdBase {

    void loadAd();

    void destroy();

    String getPlacementId();
}
