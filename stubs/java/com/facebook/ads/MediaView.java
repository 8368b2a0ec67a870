/*
 * Stand-in for Facebook Audience Network (com.facebook.ads.MediaView): a plain empty view that
 * keeps the ad it is given. Only the members this project calls.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    private NativeAd nativeAd;

    public MediaView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd ad) {
        this.nativeAd = ad;
    }
}
