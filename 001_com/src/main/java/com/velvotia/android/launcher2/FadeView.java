package com.velvotia.android.launcher2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/** A separator line that fades out toward the top or the bottom. */
public class FadeView extends View {
    public static final int FADE_POSITION_TOP = 0;
    public static final int FADE_POSITION_BOTTOM = 1;
    private int fadePosition = FADE_POSITION_TOP;
    private final Paint paint = new Paint();

    public FadeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFadePositon(int position) {
        fadePosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int solid = 0x66FFFFFF;
        int clear = 0x00FFFFFF;
        boolean top = fadePosition == FADE_POSITION_TOP;
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(), top ? clear : solid, top ? solid : clear,
                Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
