package com.velvotia.android.launcher2.AllApps;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The head of the all-apps ad page: the ad's cover image over its title. */
public class AdSummaryView extends LinearLayout {
    private final ImageView coverView;
    private final TextView titleView;

    public AdSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        coverView = new ImageView(context);
        coverView.setAdjustViewBounds(true);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setCover(Bitmap cover) {
        coverView.setImageBitmap(cover);
    }
}
