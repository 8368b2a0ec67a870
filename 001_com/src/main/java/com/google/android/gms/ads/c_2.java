/*
 * Request object assembled through the nested builder a, which forwards every setter to an
 * internal b.a builder. The builder's a() then wraps a b built from that builder, and the outer
 * a() hands that b out, as h does when passing a request on. The builder starts out already seeded
 * with the shared constant a_4.
 */
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.internal.client.b;

import java.util.Date;

public final class c_2 {
    public static final String a_4 = b.a_4;
    private final b b_3;

    public static final class a {
        private final b.a a = new b.a();

        public a() {
            // Passes a_4 through the same b(String) call that b(String deviceId) uses, before any
            // setting from the caller.
            a.b(c_2.a_4);
        }

        public a a(String keyword) {
            a.a(keyword);
            return this;
        }

        public a a(Class<? extends com.google.android.gms.ads.mediation.b> adapterClass, Bundle networkExtras) {
            a.a(adapterClass, networkExtras);
            // AdMob extras may ask for live ads on the emulator
            if (adapterClass.equals(AdMobAdapter.class) && networkExtras.getBoolean("_emulatorLiveAds")) {
                // a_4 also goes to c(String), but only when the adapter class is exactly
                // AdMobAdapter and its extras hold true under that key.
                a.c(c_2.a_4);
            }
            return this;
        }

        public a b(String deviceId) {
            a.b(deviceId);
            return this;
        }

        public a a(Date birthday) {
            a.a(birthday);
            return this;
        }

        public a a(int gender) {
            a.a(gender);
            return this;
        }

        public a b(boolean isDesignedForFamilies) {
            a.b(isDesignedForFamilies);
            return this;
        }

        public a a(Location location) {
            a.a(location);
            return this;
        }

        public a a(boolean tagForChildDirectedTreatment) {
            a.a(tagForChildDirectedTreatment);
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }

    private c_2(a builder) {
        this.b_3 = new b(builder.a);
    }

    public final b a() {
        return this.b_3;
    }
}
