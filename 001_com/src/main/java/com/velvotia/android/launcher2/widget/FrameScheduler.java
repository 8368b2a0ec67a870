package com.velvotia.android.launcher2.widget;

import android.os.Handler;
import android.os.Looper;

/** Runs animation steps on the main thread, one a frame (16 ms). */
public class FrameScheduler {
    private static final long FRAME_MS = 16;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void schedule(Runnable step) {
        handler.postDelayed(step, FRAME_MS);
    }
}
