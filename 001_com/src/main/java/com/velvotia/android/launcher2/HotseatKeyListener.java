package com.velvotia.android.launcher2;

import android.view.KeyEvent;
import android.view.View;

/** Keys on the hotseat: left and right move the focus along its row. */
public class HotseatKeyListener implements View.OnKeyListener {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            View focused = v.findFocus();
            if (focused != null) {
                View next = focused.focusSearch(keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        ? View.FOCUS_LEFT : View.FOCUS_RIGHT);
                return next != null && next.requestFocus();
            }
        }
        return false;
    }
}
