package com.quadetia.ads.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.view.DraweeView;
import com.quadetia.ads.base.AdListenerBase;
import com.quadetia.ads.base.ImageBase;
import com.quadetia.ads.base.NativeAdBase;
import com.quadetia.ads.cfg.Cfg;
import com.quadetia.ads.citycode.Logger;
import com.quadetia.ads.config.AdLoadConfig;
import com.quadetia.ads.data.PackageContextWrapper;

import java.util.ArrayList;

/**
 * Adapts the SDK NativeAd to NativeAdBase. It listens to the ad itself and forwards callbacks to
 * an optional AdListenerBase.
 */
public class NativeAdFb implements AdListener, NativeAdBase {
    public static final String TAG = "NativeAdFb";

    NativeAd nativeAd;
    private AdListenerBase listener;

    /**
     * Becomes true on success or error. The loadAd timer reports a timeout only while this is
     * still false.
     */
    boolean loaded = false;

    private int loadGeneration = 0;

    public NativeAdFb(Context context, String placementId) {
        // The SDK gets the wrapped context and the placement id resolved by AdLoadConfig, not the
        // raw arguments.
        context = new PackageContextWrapper(context);
        // resolve placement id
        placementId = AdLoadConfig.getInstance().resolvePlacementId(placementId, placementId);

        this.nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(this);
    }

    /**
     * Takes over the given ad's listener, replacing any that was set before.
     */
    public NativeAdFb(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        nativeAd.setAdListener(this);
    }

    @Override
    public void requestAdCoverImageSize(int width, int height) {
    }

    @Override
    public String getAdSocialContext() {
        return nativeAd.getAdSocialContext();
    }

    @Override
    public Object getObject() {
        return nativeAd;
    }

    @Override
    public String getAdCallToAction() {
        return nativeAd.getAdCallToAction();
    }

    @Override
    public String getAdTitle() {
        return nativeAd.getAdTitle();
    }

    @Override
    public ImageBase getAdIcon() {
        return new ImageBaseFb(nativeAd.getAdIcon());
    }

    @Override
    public ImageBase getAdCoverImage() {
        return new ImageBaseFb(nativeAd.getAdCoverImage());
    }

    @Override
    public String getAdBody() {
        return nativeAd.getAdBody();
    }

    @Override
    public void registerViewForInteraction(View view) {
        nativeAd.registerViewForInteraction(view);
    }

    @Override
    public void registerViewForInteraction(View v, View... views) {
        // Copies the varargs into a list for the SDK's List overload.
        ArrayList<View> vl = new ArrayList<>();
        for (View v_ : views) {
            vl.add(v_);
        }
        nativeAd.registerViewForInteraction(v, vl);
    }

    @Override
    public void unregisterView() {
        nativeAd.unregisterView();
    }

    @Override
    public void downloadAndDisplayImage(ImageBase imageBase, DraweeView imageView) {
        // imageBase must wrap a NativeAd.Image, e.g. one from getAdIcon, or a ClassCastException
        // is thrown.
        NativeAd.downloadAndDisplayImage((NativeAd.Image) imageBase.getObject(), imageView);
    }

    @Override
    public void adShowing(boolean showing) {
    }

    @Override
    public void loadAd() {
        Logger.getInstance().error(TAG, "loadAd-");
        // Reset so that a finished earlier load does not silence this load's timeout.
        loaded = false;
        final int generation = ++loadGeneration;
        nativeAd.setAdListener(this);
        nativeAd.loadAd();

        // After Cfg.connectTimeout ms on the main thread, a load still pending gets its listener
        // detached, which drops late SDK callbacks, and is reported as NETWORK_ERROR.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.getInstance().error(TAG, "loadAd timeout!");
                if (!loaded && generation == loadGeneration) {
                    nativeAd.setAdListener(null);
                    onError(nativeAd, AdError.NETWORK_ERROR);
                }
            }
        }, Cfg.connectTimeout);
    }

    @Override
    public void destroy() {
        nativeAd.destroy();
    }

    @Override
    public String getPlacementId() {
        return nativeAd.getPlacementId();
    }

    @Override
    public void setAdListener(AdListenerBase listener) {
        // May be null. Callbacks are then dropped.
        this.listener = listener;
    }

    /**
     * called as soon as ad data is fetched
     */
    @Override
    public void onAdLoaded(Ad ad) {
        Logger.getInstance().error(TAG, "onAdLoaded-");
        loaded = true;
        if (listener != null) listener.onAdLoaded(this);
    }

    @Override
    public void onAdClicked(Ad ad) {
        Logger.getInstance().error(TAG, "onAdClicked-");
        if (listener != null) listener.onAdClicked(this);
    }

    @Override
    public void onError(Ad ad, AdError error) {
        Logger.getInstance().error(TAG, "onError-");
        // Marks the load finished so the timer stays quiet, including when the timer itself called
        // this.
        loaded = true;
        if (listener != null) listener.onError(this, new AdErrorFb(error));
    }
}
