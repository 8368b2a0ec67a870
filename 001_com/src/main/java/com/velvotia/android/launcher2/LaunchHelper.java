package com.velvotia.android.launcher2;

/**
 * Marks an app launch from the home screen: active from prepareForLaunch until the launcher
 * resumes. While active, the page effects leave the pages' pivots as they are.
 */
public class LaunchHelper {
    public boolean active;

    public void prepareForLaunch() {
        active = true;
    }
}
