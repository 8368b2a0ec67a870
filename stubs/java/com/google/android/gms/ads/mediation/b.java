/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.mediation.b): the type of a
 * mediation network adapter, whose class an ad request names with its extras.
 */
package com.google.android.gms.ads.mediation;

public interface b {
}
