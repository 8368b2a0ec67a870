/*
 * Stand-in for Facebook Audience Network (com.facebook.ads.Ad): the type every ad of the stand-in
 * SDK has. Only the members this project calls.
 */
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();

    String getPlacementId();
}
