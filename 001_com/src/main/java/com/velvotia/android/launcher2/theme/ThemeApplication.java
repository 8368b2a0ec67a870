/*
 * Gives the application a ThemeResources built on the first getResources call from the default
 * resources. That same instance is returned on every later call.
 */
package com.velvotia.android.launcher2.theme;

import android.app.Application;
import android.content.res.Resources;

public class ThemeApplication extends Application {
    private Resources mResource;

    @Override
    public Resources getResources() {
        if (mResource == null) {
            mResource = new ThemeResources(super.getResources(), this);
        }
        return mResource;
    }
}
