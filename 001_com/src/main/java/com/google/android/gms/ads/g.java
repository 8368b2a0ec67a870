/*
 * Holds one zzo reference in field a and exposes it through a().
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.internal.client.zzo;
import com.google.android.gms.internal.eo;

@eo
public final class g {
    private zzo a;

    public final zzo a() {
        return this.a;
    }
}
