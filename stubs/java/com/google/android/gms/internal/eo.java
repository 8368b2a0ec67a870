/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.internal.eo): the marker annotation the
 * first commit's com.google.android.gms.ads.g carries.
 */
package com.google.android.gms.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface eo {
}
