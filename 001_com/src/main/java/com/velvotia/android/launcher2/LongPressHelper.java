package com.velvotia.android.launcher2;

import android.view.View;
import android.view.ViewConfiguration;

/** Calls the view's long-click listener when a press is held past the long-press timeout. */
public class LongPressHelper {
    private final View view;
    private boolean pending;
    private final Runnable check = new Runnable() {
        public void run() {
            if (pending && view.getParent() != null && view.hasWindowFocus()) {
                pending = false;
                view.performLongClick();
            }
        }
    };

    public LongPressHelper(View view) {
        this.view = view;
    }

    public void postCheckForLongPress() {
        pending = true;
        view.postDelayed(check, ViewConfiguration.getLongPressTimeout());
    }

    public void cancelLongPress() {
        pending = false;
        view.removeCallbacks(check);
    }
}
