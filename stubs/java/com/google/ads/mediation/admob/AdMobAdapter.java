/*
 * Stand-in for Google Mobile Ads (com.google.ads.mediation.admob.AdMobAdapter): the AdMob network
 * adapter class, used only as a key for network extras in an ad request.
 */
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.b;

public final class AdMobAdapter implements b {
}
