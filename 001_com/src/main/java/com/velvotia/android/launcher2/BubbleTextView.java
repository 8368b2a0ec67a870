package com.velvotia.android.launcher2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** An item's view: its icon above its title. */
public class BubbleTextView extends TextView {
    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearPressedState() {
        setPressed(false);
    }
}
