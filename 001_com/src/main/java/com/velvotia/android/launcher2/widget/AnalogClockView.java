/*
 * Draws an analog clock from four bitmap resources: a dial, plus hour, minute and second hands,
 * each hand rotated about the dial center to the current local time. A Handler loop invalidates
 * the view once a second; the constructor starts it, window attach restarts it and detach stops
 * it. onMeasure computes offsetX and offsetY to center the dial in the measured area, and onDraw
 * applies them as a translation before every layer. An optional outer scale shrinks the whole
 * drawing when the current dial size is smaller than the bitmap.
 */
package com.velvotia.android.launcher2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.alphagolauncher.launcher.R;

import java.util.Calendar;

public class AnalogClockView extends View {
    Bitmap hourHandBitmap;
    BitmapDrawable hourHandDrawable;
    Bitmap minuteHandBitmap;
    BitmapDrawable minuteHandDrawable;
    Bitmap secondHandBitmap;
    BitmapDrawable secondHandDrawable;
    Bitmap dialBitmap;
    BitmapDrawable dialDrawable;
    private String timeZoneId;
    int offsetX,offsetY;//onMeasures中计算

    /**
     * The dial bitmap's natural size and the size it should be shown at. The two start equal, and
     * onDraw scales down only when a current value is smaller.
     */
    int dialWidth,currentDialWidth;
    int dialHeight,currentDialHeight;

    int drawWidth, drawHeight;
    Handler handler;
    Paint paint;

    /**
     * Center of the dial in dial-local coordinates, before the measure offsets are added; every
     * hand rotates around this point.
     */
    int centerX,centerY;
    public AnalogClockView(Context context, AttributeSet attr){
        this(context, "GMT+8\uFFFD\uFFFD00");
    }

    public AnalogClockView(Context context, String timeZone){
        super(context);
        timeZoneId = timeZone;
        hourHandBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.appwidget_clock_hour);
        hourHandDrawable = new BitmapDrawable(hourHandBitmap);
        minuteHandBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.appwidget_clock_minute);
        minuteHandDrawable = new BitmapDrawable(minuteHandBitmap);
        secondHandBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.appwidget_clock_second);
        secondHandDrawable = new BitmapDrawable(secondHandBitmap);
        drawWidth = secondHandBitmap.getWidth();
        dialBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.appwidget_clock_dial);
        dialDrawable = new BitmapDrawable(dialBitmap);
        dialWidth = dialBitmap.getWidth();
        currentDialWidth = dialWidth;
        dialHeight = dialBitmap.getHeight();
        currentDialHeight = dialHeight;
        currentDialWidth = dialBitmap.getWidth();
        centerX = currentDialWidth / 2;
        centerY = currentDialHeight / 2;
        paint = new Paint();
        paint.setColor(Color.BLUE);
        startTicking();

    }

    /**
     * Reposts itself every 1000 ms on the same handler, so once posted it keeps redrawing until
     * its callbacks are removed.
     */
    private Runnable tickRunnable = new Runnable(){
        @Override
        public void run(){
            postInvalidate();
            handler.postDelayed(tickRunnable, 1 * 1000);
        }
    };

    public void startTicking(){
        // A Handler created here binds to the calling thread's Looper, so the view must be
        // constructed on a thread that has one.
        handler = new Handler();
        handler.post(tickRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first stops a second copy of the loop from running when the constructor's post
        // is still pending or the view is reattached.
        handler.removeCallbacks(tickRunnable);
        handler.post(tickRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tickRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();

        // Example: a measured width of 300 and a dial width of 200 give offsetX = 50, centering
        // the dial. A view narrower than the dial gives a negative offset.
        offsetX = ((width - dialWidth) /2);
        offsetY = ((height - dialHeight) /2);
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        Calendar cal = Calendar.getInstance();
        // HOUR is the 12-hour field, 0 to 11, so one full turn of the hour hand covers twelve
        // hours.
        int hour = cal.get(Calendar.HOUR);
        int minutes = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        // Each hour is 30 degrees, and the hour hand moves within the hour by minutes/60 of 30
        // degrees; at 3:30 that is 3*30 + 30/60*30 = 105. The minute and second hands move 6
        // degrees per whole unit.
        float hourDegree = hour * 30 + ((float)minutes)/60 * 30;
        float minuteDegree = minutes * 6;
        float secondDegree = second * 6;
        boolean scale = false;

        if ( currentDialWidth < dialWidth ||  currentDialHeight < dialHeight){
            scale = true;
            float scaleDialWidth = ((float) currentDialWidth)/dialWidth;

            float scaleDialHeight = ((float) currentDialHeight)/dialHeight;
            // Uses the smaller ratio so the dial keeps its aspect. For a current size of 100x150
            // against a 200x200 dial, the ratios are 0.5 and 0.75, so the drawing is scaled by 0.5
            // about the dial center.
            float current_scaleDial = scaleDialWidth < scaleDialHeight?scaleDialWidth:scaleDialHeight;
            canvas.save();
            canvas.scale(current_scaleDial, current_scaleDial, centerX,centerY);

        }

        // Each layer gets its own save/restore so translations and rotations do not carry over
        // from one hand to the next.
        canvas.save();

        canvas.translate(offsetX, offsetY);

        dialDrawable.setBounds(centerX -dialWidth/2, centerY - dialHeight/2,centerX + dialWidth /2, centerY +dialHeight/2);
        dialDrawable.draw(canvas);
        canvas.restore();
        drawWidth = hourHandBitmap.getWidth();
        drawHeight = hourHandBitmap.getHeight();

        canvas.save();


        canvas.translate(offsetX, offsetY);

        canvas.rotate(hourDegree,centerX,centerY );

        // The bounds are centered on the dial center, so the rotation spins the hand bitmap around
        // its own middle.
        hourHandDrawable.setBounds(centerX - drawWidth/2, centerY - drawHeight/2, centerX + drawWidth/2, centerY + drawHeight/2);
        hourHandDrawable.draw(canvas);
        canvas.restore();

        drawWidth = minuteHandBitmap.getWidth();
        drawHeight = minuteHandBitmap.getHeight();
        canvas.save();

        canvas.translate(offsetX, offsetY);
        canvas.rotate(minuteDegree, centerX, centerY);
        minuteHandDrawable.setBounds(centerX - drawWidth/2, centerY - drawHeight/2, centerX + drawWidth/2, centerY + drawHeight/2);
        minuteHandDrawable.draw(canvas);
        canvas.restore();

        drawWidth = secondHandBitmap.getWidth();
        drawHeight = secondHandBitmap.getHeight();

        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.rotate(secondDegree, centerX, centerY);
        secondHandDrawable.setBounds(centerX - drawWidth/2, centerY - drawHeight/2, centerX + drawWidth/2, centerY + drawHeight/2);
        secondHandDrawable.draw(canvas);
        canvas.restore();
        // Balances the extra save made in the scaling branch.
        if ( scale){
            canvas.restore();
        }

    }

}
