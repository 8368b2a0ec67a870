/*
 * Stand-in for the Kika/Koala ad agent (com.kika.pluto.ad.KoalaADAgent). It loads no ads: every
 * load answers its listener's onFailure on the main thread with NO_FILL, so the project's
 * fallback paths run. Only the members this project calls.
 */
package com.kika.pluto.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xinmei.adsdk.nativeads.ADFactory;
import com.xinmei.adsdk.nativeads.NativeAd;
import com.xinmei.adsdk.nativeads.NativeAdListener;

public class KoalaADAgent {
    public static final int NO_FILL = 1001;
    private static final String NO_FILL_MESSAGE = "no fill";

    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static void loadAd(ADFactory.ADRequestSetting request, final NativeAdListener.RequestAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(NO_FILL_MESSAGE, NO_FILL);
            }
        });
    }

    public static void loadAdList(ADFactory.ADRequestSetting request, final NativeAdListener.RequestAdListListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(NO_FILL_MESSAGE, NO_FILL);
            }
        });
    }

    public static void loadInterstitialAd(ADFactory.ADRequestSetting request, NativeAdListener.RequestAdListener listener) {
        loadAd(request, listener);
    }

    /** The stand-in never delivers an ad, so there is nothing to show: it reports closed at once. */
    public static void showInterstitialAd(final NativeAd ad, final NativeAdListener.PreloadAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onClosed(null);
            }
        });
    }

    /** Records an impression of an ad the agent delivered; the stand-in delivers none. */
    public static void showAd(NativeAd ad) {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
