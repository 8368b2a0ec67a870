/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.internal.client.b): the ad request's
 * data, filled by its builder b.a (keywords, test devices, network extras, birthday, gender,
 * location, child-directed and family flags). Only the members the first commit's
 * com.google.android.gms.ads.c_2 calls.
 */
package com.google.android.gms.ads.internal.client;

import android.location.Location;
import android.os.Bundle;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class b {
    /** The id that stands for "the emulator" in the test-device list. */
    public static final String a_4 = "emulator";

    public static final class a {
        private final Set<String> keywords = new LinkedHashSet<String>();
        private final Set<String> testDevices = new HashSet<String>();
        private final Set<String> liveAdsDevices = new HashSet<String>();
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<Class<?>, Bundle>();
        private Date birthday;
        private int gender = -1;
        private Location location;
        private int childDirected = -1;
        private boolean designedForFamilies;

        public void a(String keyword) {
            keywords.add(keyword);
        }

        public void b(String testDeviceId) {
            testDevices.add(testDeviceId);
        }

        public void c(String deviceId) {
            liveAdsDevices.add(deviceId);
        }

        public void a(Class<? extends com.google.android.gms.ads.mediation.b> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
        }

        public void a(Date date) {
            birthday = date;
        }

        public void a(int g) {
            gender = g;
        }

        public void a(Location l) {
            location = l;
        }

        public void a(boolean tagForChildDirectedTreatment) {
            childDirected = tagForChildDirectedTreatment ? 1 : 0;
        }

        public void b(boolean isDesignedForFamilies) {
            designedForFamilies = isDesignedForFamilies;
        }
    }

    private final a data;

    public b(a builder) {
        data = builder;
    }
}
