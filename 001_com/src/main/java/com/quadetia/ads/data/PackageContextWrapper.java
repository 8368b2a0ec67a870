package com.quadetia.ads.data;

import android.content.Context;
import android.content.ContextWrapper;

import com.quadetia.ads.cfg.Cfg;

/**
 * The context the ad SDKs get: while Cfg.enablePackageName is set it names Cfg.fbPackageName as
 * its package, else the app's own package.
 */
public class PackageContextWrapper extends ContextWrapper {

    public PackageContextWrapper(Context base) {
        super(base);
    }

    @Override
    public String getPackageName() {
        if (Cfg.enablePackageName) {
            return Cfg.fbPackageName;
        }
        return super.getPackageName();
    }
}
