package com.quadetia.ads.zk;

import android.content.Context;

import com.quadetia.ads.base.AdErrorBase;
import com.quadetia.ads.base.AdsManagerListenerBase;
import com.quadetia.ads.base.NativeAdBase;
import com.quadetia.ads.facebook.NativeAdsManagerFb;

import java.util.ArrayList;

/**
 * Loads a batch of native ads through NativeAdsManagerFb; each ad of the batch is handed out
 * wrapped in a NativeAdZk, so that clicks and listeners go the SDK's way.
 */
public class NativeAdsManagerZk implements AdsManagerListenerBase {

    Context mContext;
    String mPlacementId;
    NativeAdsManagerFb mManager;
    AdsManagerListenerBase mListener;
    final ArrayList<NativeAdBase> mAds = new ArrayList<NativeAdBase>();

    public NativeAdsManagerZk(Context context, String placementId, int count) {
        mContext = context;
        mPlacementId = placementId;
        mManager = new NativeAdsManagerFb(context, placementId, count);
        mManager.setListener(this);
    }

    public void setListener(AdsManagerListenerBase listener) {
        mListener = listener;
    }

    public void loadAds() {
        mManager.loadAds();
    }

    /**
     * The ads of the last load that succeeded.
     */
    public ArrayList<NativeAdBase> getAllNativeAds() {
        return mAds;
    }

    @Override
    public void onAdsLoaded() {
        mAds.clear();
        for (int i = 0; i < mManager.getUniqueNativeAdCount(); i++) {
            mAds.add(new NativeAdZk(mContext, mPlacementId, mManager.nextNativeAd()));
        }
        if (null != mListener) {
            mListener.onAdsLoaded();
        }
    }

    @Override
    public void onAdError(AdErrorBase error) {
        if (null != mListener) {
            mListener.onAdError(error);
        }
    }
}
