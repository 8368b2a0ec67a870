/*
 * Pages folder contents, decides for itself when a drag should be taken from child views, and
 * blocks D-pad paging. On ACTION_DOWN it records the first pointer and the start position. On each
 * move it tests the latest step's angle and the total horizontal travel before ViewPager's own
 * check runs.
 */
package com.velvotia.android.launcher2;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class FolderViewPager extends ViewPager
{
    private static String TAG = "FolderViewPager";
    private float downX , downY , lastX , lastY , startX;
    private int activePointerId = -1;

    public FolderViewPager(Context context , AttributeSet attrs)
    {
        super(context , attrs);
    }

    public FolderViewPager(Context context)
    {
        this(context , null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event) || executeKeyEvent(event);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // Returning true without scrolling swallows D-pad left and right key-down events, so those
        // keys never turn the page; every other key keeps the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            return true;
        } else {
            return super.executeKeyEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = downX = ev.getX();
                lastY = downY = ev.getY();
                startX = ev.getX();
                // 记录下使用的手指
                activePointerId = ev.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Moves whose first pointer is not the finger recorded at ACTION_DOWN skip the
                // angle test and leave the decision to ViewPager.
                if(activePointerId != ev.getPointerId(0)){
                    break;
                }
                float dx = Math.abs(ev.getX() - lastX);
                float dy = Math.abs(ev.getY() - lastY);
                float k = dy / dx;
                // atan of dy/dx is the step's angle from horizontal in radians, compared with
                // pi/4. For example, dx 10 and dy 5 give k 0.5 and an angle near 0.46, so a drag
                // past 50 pixels is intercepted. A purely vertical step gives an infinite k and an
                // angle of pi/2, which is never intercepted.
                float tan = (float)Math.atan(k);
                float totalDx = Math.abs(ev.getX() - startX);
                // 角度小于45度且水平总位移超过50时拦截
                if (tan > 0.7853982F || totalDx <=50)
                    intercept = false;
                else
                    intercept = true;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            }
        }

        // When the angle test declines, ViewPager still sees the event and may intercept by its
        // own rules.
        if (intercept == false)
            intercept = super.onInterceptTouchEvent(ev);
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Swallows the IllegalArgumentException thrown by ViewPager.
        boolean result = false;
        try {
            result = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return result;
    }
}
