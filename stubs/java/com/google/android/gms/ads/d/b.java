/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.d.b): the rewarded-video listener
 * type. The stand-in interstitial keeps it and never calls it (it shows no video).
 */
package com.google.android.gms.ads.d;

public interface b {
}
