/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.internal.client.d): the interstitial
 * ad behind the first commit's com.google.android.gms.ads.h. It loads no ads: a load answers the
 * listener on the main thread with onAdFailedToLoad(ERROR_CODE_NO_FILL), and show does nothing
 * while no ad is loaded. Only the members h calls.
 */
package com.google.android.gms.ads.internal.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.a_2;

public final class d {
    public static final int ERROR_CODE_NO_FILL = 3;
    private static final String TAG = "InterstitialAd";

    private final Context context;
    private a_2 listener;
    private a clickListener;
    private com.google.android.gms.ads.d.b rewardedListener;
    private String adUnitId;
    private String correlator;
    private boolean immersiveMode;

    public d(Context context) {
        this.context = context;
    }

    /** Loads an ad for the request. */
    public void a(b request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void a(a_2 adListener) {
        listener = adListener;
    }

    public void a(a adClickListener) {
        clickListener = adClickListener;
    }

    public void a(String id) {
        adUnitId = id;
    }

    public void b(String c) {
        correlator = c;
    }

    public void a(boolean immersive) {
        immersiveMode = immersive;
    }

    public void a(com.google.android.gms.ads.d.b rewardedVideoAdListener) {
        rewardedListener = rewardedVideoAdListener;
    }

    /** Shows the loaded ad; the stand-in never has one. */
    public void a() {
        Log.w(TAG, "The interstitial has not loaded yet.");
    }
}
