/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.internal.client.a): the client-side
 * click callback that an ad listener may also implement.
 */
package com.google.android.gms.ads.internal.client;

public interface a {
    void onAdClicked();
}
