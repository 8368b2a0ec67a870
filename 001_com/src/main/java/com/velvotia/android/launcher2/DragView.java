package com.velvotia.android.launcher2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** The image of the dragged item, following the touch in the drag layer. */
public class DragView extends View {
    private final Bitmap bitmap;
    private final int registrationX;
    private final int registrationY;
    private boolean drawn;

    public DragView(Context context, Bitmap bitmap, int registrationX, int registrationY, float scale) {
        super(context);
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        this.registrationX = registrationX;
        this.registrationY = registrationY;
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawn = true;
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    public boolean hasDrawn() {
        return drawn;
    }

    /** Places the image so the touch point stays where it was grabbed. */
    void move(int touchX, int touchY) {
        setTranslationX(touchX - registrationX);
        setTranslationY(touchY - registrationY);
    }
}
