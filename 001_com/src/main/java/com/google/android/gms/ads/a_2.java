/*
 * Base listener whose five callbacks do nothing, so subclasses override only the events they need.
 */
package com.google.android.gms.ads;

public abstract class a_2 {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
