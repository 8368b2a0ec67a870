package com.quadetia.ads.base;

/**
 * A view that shows a native ad's media.
 */
public interface MediaViewBase {

    Object getObject();

    void setNativeAd(NativeAdBase ad);
}
