/*
 * Stand-in for the Xinmei ad SDK (com.xinmei.adsdk.nativeads.NativeAdListener): the callbacks of
 * the ad agent. Only the ones this project implements.
 */
package com.xinmei.adsdk.nativeads;

import java.util.List;

public class NativeAdListener {

    public interface RequestAdListener {
        void onSuccess(NativeAd ad);

        void onFailure(String errorMsg, int errorCode);
    }

    public interface RequestAdListListener {
        void onSuccess(List<NativeAd> list);

        void onFailure(String errorMsg, int errorCode);
    }

    public interface PreloadAdListener {
        void onComplete(String adId);

        void onClosed(String adId);
    }
}
