/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.internal.client.zzo): the value the
 * first commit's com.google.android.gms.ads.g holds. It has no members that project code calls.
 */
package com.google.android.gms.ads.internal.client;

public class zzo {
}
