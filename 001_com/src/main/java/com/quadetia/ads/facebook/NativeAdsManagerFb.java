package com.quadetia.ads.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.quadetia.ads.base.AdsManagerListenerBase;
import com.quadetia.ads.base.NativeAdBase;
import com.quadetia.ads.base.NativeAdsManagerBase;
import com.quadetia.ads.cfg.Cfg;
import com.quadetia.ads.citycode.Logger;
import com.quadetia.ads.config.AdLoadConfig;
import com.quadetia.ads.data.PackageContextWrapper;

/**
 * Adapts the SDK NativeAdsManager to NativeAdsManagerBase, using the same load-timeout scheme as
 * NativeAdFb.
 */
public class NativeAdsManagerFb implements NativeAdsManager.Listener, NativeAdsManagerBase {
    public static final String TAG = "NativeAdsManagerFb";

    private Context context;
    NativeAdsManager adsManager;
    private String placementId;
    private int count;
    private AdsManagerListenerBase listener;

    /**
     * Becomes true on success or error and only gates the timeout. isLoaded asks the SDK instead.
     */
    boolean loaded = false;

    private int loadGeneration = 0;

    public NativeAdsManagerFb(Context context, String placementId, int count) {
        // The fields store the wrapped context and the resolved id, so getPlacementId returns the
        // resolved id, not the argument.
        context = new PackageContextWrapper(context);
        // resolve placement id
        placementId = AdLoadConfig.getInstance().resolvePlacementId(placementId, placementId);

        this.context = context;
        this.placementId = placementId;
        this.count = count;

        this.adsManager = new NativeAdsManager(this.context, this.placementId, count);
        adsManager.setListener(this);
    }

    @Override
    public void requestAdsCoverImageSize(int width, int height) {
    }

    @Override
    public Object getObject() {
        return adsManager;
    }

    @Override
    public int getUniqueNativeAdCount() {
        return adsManager.getUniqueNativeAdCount();
    }

    @Override
    public boolean isLoaded() {
        return adsManager.isLoaded();
    }

    @Override
    public void disableAutoRefresh() {
        adsManager.disableAutoRefresh();
    }

    @Override
    public void loadAds() {
        Logger.getInstance().error(TAG, "loadAds-");
        // Reset so that a finished earlier load does not silence this load's timeout.
        loaded = false;
        final int generation = ++loadGeneration;
        adsManager.setListener(this);
        adsManager.loadAds();

        // After Cfg.connectTimeout ms, a load still pending gets its listener detached, which
        // drops a late result, and is reported as NETWORK_ERROR.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.getInstance().error(TAG, "loadAd timeout!");
                if (!loaded && generation == loadGeneration) {
                    adsManager.setListener(null);
                    onAdError(AdError.NETWORK_ERROR);
                }
            }
        }, Cfg.connectTimeout);
    }

    @Override
    public NativeAdBase nextNativeAd() {
        // Each call wraps the next SDK ad in a new NativeAdFb, which takes over that ad's
        // listener.
        NativeAd ad = adsManager.nextNativeAd();
        return new NativeAdFb(ad);
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void setListener(AdsManagerListenerBase listener) {
        this.listener = listener;
    }

    @Override
    public void onAdsLoaded() {
        Logger.getInstance().error(TAG, "onAdsLoaded-");
        loaded = true;

        if (listener != null)
            listener.onAdsLoaded();
    }

    @Override
    public void onAdError(AdError adError) {
        Logger.getInstance().error(TAG, "onAdError-");
        Logger.getInstance().error(TAG, " " + adError.getErrorCode() + " " + adError.getErrorMessage());
        // Marks the load finished so the timer stays quiet.
        loaded = true;

        if (listener != null)
            listener.onAdError(new AdErrorFb(adError));
    }
}
