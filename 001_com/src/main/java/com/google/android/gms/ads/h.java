/*
 * Thin wrapper that creates a d from a Context and forwards each call to it unchanged. Requests
 * are unwrapped to their internal b through c_2.a() before they are passed on.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.d.b;
import com.google.android.gms.ads.internal.client.a;
import com.google.android.gms.ads.internal.client.d;

public final class h {
    private final d a;

    public h(Context context) {
        this.a = new d(context);
    }

    public final void a(c_2 adRequest) {
        this.a.a(adRequest.a());
    }

    public final void a(a_2 adListener) {
        this.a.a(adListener);
        // listeners that also implement the client callback are registered for it too
        if (adListener != null && (adListener instanceof a)) {
            this.a.a((a) adListener);
        } else if (adListener == null) {
            this.a.a((a) null);
        }
    }

    public final void a(String adUnitId) {
        this.a.a(adUnitId);
    }

    public final void b(String correlator) {
        this.a.b(correlator);
    }

    public final void a(boolean immersiveMode) {
        this.a.a(immersiveMode);
    }

    public final void a(b rewardedVideoAdListener) {
        this.a.a(rewardedVideoAdListener);
    }

    public final void a() {
        this.a.a();
    }
}
