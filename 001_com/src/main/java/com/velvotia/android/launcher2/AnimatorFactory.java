package com.velvotia.android.launcher2;

import android.animation.ValueAnimator;

public class AnimatorFactory {
    public static ValueAnimator ofFloat(float[] values) {
        return ValueAnimator.ofFloat(values);
    }
}
