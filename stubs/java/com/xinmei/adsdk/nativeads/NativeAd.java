/*
 * Stand-in for the Xinmei ad SDK (com.xinmei.adsdk.nativeads.NativeAd): one ad's texts, link and
 * creatives (image URL by size, e.g. "1200x628"). The stand-in agent never delivers one. Only the
 * members this project calls.
 */
package com.xinmei.adsdk.nativeads;

import java.util.HashMap;
import java.util.Map;

public class NativeAd {
    private String title;
    private String description;
    private String icon;
    private String callToAction;
    private String adUrl;
    private float rate;
    private final Map<String, String> creatives = new HashMap<String, String>();

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public float getRate() {
        return rate;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public Map<String, String> getCreatives() {
        return creatives;
    }
}
