package com.velvotia.android.launcher2.dialog;

import android.view.Window;

import java.lang.reflect.Method;

/** Makes a dialog window read its theme's close-on-touch-outside setting (a hidden Window call). */
public class WindowCloseHelper {
    private final Window window;

    public WindowCloseHelper(Window window) {
        this.window = window;
    }

    public void invokeAlwaysReadCloseOnTouch() {
        try {
            Method m = Window.class.getMethod("alwaysReadCloseOnTouchAttr");
            m.invoke(window);
        } catch (Exception e) {
            // Not on this platform: the window keeps its own setting.
        }
    }
}
