/*
 * Draws a vertical letter index from AppListManager's sort models and turns touches into letter
 * choices for its listener. With no touch, letters whose indices fall in the list's visible range,
 * passed in through onScroll, are drawn bright. While a finger is down, the touched letter is
 * bright and its neighbours shift left along a curve. selectedIndex links touch handling and
 * drawing, and -1 means no touch selection.
 */
package com.velvotia.android.launcher2.AllApps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alphagolauncher.launcher.R;

import java.util.ArrayList;

public class SideBar extends View implements AllAppsView.ScrollListener {

    private OnTouchingLetterChangedListener listener;
    private Paint paint = new Paint();
    private ArrayList<String> letters = new ArrayList<String>(); //侧边字母栏数据源
    private int selectedIndex = -1; //选中的位置
    private Context context;
    private Bitmap recentIcon;
    private int firstVisibleItem;
    private int visibleItemCount;

    /**
     * Shape of the touch curve: letters up to curveRadius positions away shift, with curveScale
     * setting how far.
     */
    private static int curveScale = 5;
    private static int curveRadius = 3;

    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void init(Context context) {
        this.context = context;
        refreshLetters();
    }

    /**
     * Rebuilds the letters from the manager's current sort models and redraws; recentIcon is
     * decoded only when the manager reports a recent section.
     */
    public void refreshLetters() {
        letters.clear();
        for (int i = 0; i < AppListManager.getInstance().getSortModels().size(); i++) {
            letters.add(AppListManager.getInstance().getSortModels().get(i).getSortLetters());
        }
        if (AppListManager.getInstance().hasRecentSection()) {
            recentIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.allapps_recent);
        }
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 没有字母时无需绘制
        if (letters.isEmpty()) {
            return;
        }
        int height = getHeight() - getPaddingTop() - getPaddingBottom();   //获取对应高度
        int width = getWidth() - getPaddingLeft() - getPaddingRight(); // 获取对应宽度
        // Integer division shares the height evenly; for example, 520 px over 26 letters gives 20
        // px slots, and any leftover pixels stay blank at the bottom.
        int singleHeight = height / letters.size();   //获取每一个字母的高度
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(Color.WHITE);
            paint.setAlpha(120);
            paint.setTypeface(Typeface.DEFAULT_BOLD);   //设置字体
            paint.setAntiAlias(true);   //设置抗锯齿
            paint.setTextSize(AppLayoutConfig.textSize);   //设置字体大小

            //选中的状态
            if (selectedIndex == -1 && i >= firstVisibleItem && i < firstVisibleItem + visibleItemCount) {
                paint.setAlpha(255);
                paint.setFakeBoldText(true);
            } else if (i == selectedIndex) {
                paint.setAlpha(255);
                paint.setFakeBoldText(true);
            }
            // Right-aligns each letter at 80% of the width, minus its curve offset near the
            // touched letter.
            float xPos = 0.8f * width - paint.measureText(letters.get(i)) - getLetterOffset(i);
            //计算y坐标
            float yPos = singleHeight * i + singleHeight;
            // The baseline sits at the bottom of slot i; with 20 px slots, the first letter is at
            // 20 and the second at 40.
            canvas.drawText(letters.get(i), xPos, yPos, paint);
            // The reset clears alpha and fake bold, which is why every paint setting is reapplied
            // at the top of the loop.
            paint.reset();//重置画笔
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();//点击y坐标
        final int oldChoose = selectedIndex;
        final OnTouchingLetterChangedListener listener = this.listener;
        //点击y坐标所占总高度的比例*letters长度 = 点击的是第几个字符
        final int slot = letters.isEmpty() ? 0 : (getHeight() - getPaddingTop() - getPaddingBottom()) / letters.size();
        // Touch y divided by the slot height gives the letter index; for example, y = 45 with 20
        // px slots is index 2. With no letters or a zero slot, c is -1 and nothing is chosen.
        final int c = slot > 0 ? (int) Math.floor(y / slot) : -1;
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger or a cancelled gesture returns the highlight to the visible list rows.
                selectedIndex = -1;
                invalidate();
                break;
            default:
                // The listener fires only when the finger moves onto a different letter inside the
                // range, so drags above or below the letters are ignored.
                if (oldChoose != c) {
                    if (c >= 0 && c < letters.size()) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(letters.get(c));
                        }
                        selectedIndex = c;
                        invalidate();
                    }
                }
                break;
        }
        // Consumes every event so the whole gesture stays with the bar.
        return true;
    }

    /**
     * Leftward shift for a letter d positions from the touched one: 2 + 5·(d−3)² pixels within 3
     * positions, so d of 0, 1, 2 and 3 give 47, 22, 7 and 2. The shift is 0 beyond that or when
     * nothing is touched.
     */
    private int getLetterOffset(int index) {
        int offset = 0;
        if (selectedIndex == -1) return offset;

        int distance = Math.abs(index - selectedIndex);
        if (distance > curveRadius) return offset;

        offset = 2 + curveScale * (distance - curveRadius) * (distance - curveRadius);
        return offset;
    }

    //在ListView滚动时更新SideBar
    @Override
    public void onScroll(int firstVisibleItem, int visibleItemCount) {
        // Stores the list's visible range for the highlight in onDraw.
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        invalidate();
    }

    //设置监听
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.listener = onTouchingLetterChangedListener;
    }


}
