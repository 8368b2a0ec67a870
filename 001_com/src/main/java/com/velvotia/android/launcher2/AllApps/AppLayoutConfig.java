/*
 * Holds app-wide static sizes for the all-apps grid, which init reads from dimension resources and
 * AppListAdapter uses for cell and icon sizes. init must run before any value is read, since until
 * then every field is zero except columnCount. cellWidth splits the width left after the paddings
 * and the letter column across columnCount cells. density is a step value chosen by screen width,
 * which scale combines with LauncherConfig.screenDensity.
 */
package com.velvotia.android.launcher2.AllApps;

import android.content.Context;
import android.content.res.Resources;

import com.alphagolauncher.launcher.R;
import com.velvotia.android.launcher2.LauncherConfig;

public class AppLayoutConfig {
    //图标大小
    public static int iconSize;
    //列数
    public static int columnCount = 4;
    //视图左侧Padding
    public static int paddingLeft;
    //视图右侧Padding
    public static int paddingRight;
    //Grid左侧Padding
    public static int gridPaddingLeft;
    //Grid右侧Padding
    public static int gridPaddingRight;
    //屏幕宽度
    public static int screenWidth;
    //单个Cell宽度
    public static int cellWidth;
    //单个Cell文字高度
    public static int cellTextHeight;
    //侧边栏文字大小
    public static float textSize;
    //字母宽度
    public static int letterWidth;
    //字母高度
    public static int letterHeight;
    //侧边栏宽度
    public static int sideBarWidth;
    //侧边栏左边Padding
    public static int sideBarPaddingLeft;

    public static float density;


    public static void init(Context context){
        Resources resources = context.getResources();
        iconSize = resources.getDimensionPixelOffset(R.dimen.gridlayout_app_icon_size);

        screenWidth = resources.getDisplayMetrics().widthPixels;

        // getDimensionPixelSize rounds and keeps a non-zero size at least one pixel, while the
        // getDimensionPixelOffset calls truncate.
        textSize = resources.getDimensionPixelSize(R.dimen.sidebar_text_size);
        paddingLeft = resources.getDimensionPixelOffset(R.dimen.app_apps_view_padding_left);
        paddingRight = resources.getDimensionPixelOffset(R.dimen.app_apps_view_padding_right);
        gridPaddingLeft = resources.getDimensionPixelOffset(R.dimen.gridlayout_padding_left);
        gridPaddingRight = resources.getDimensionPixelOffset(R.dimen.gridlayout_padding_right);
        letterWidth = resources.getDimensionPixelOffset(R.dimen.sort_letter_width);
        letterHeight = resources.getDimensionPixelOffset(R.dimen.sort_letter_height);
        sideBarWidth = resources.getDimensionPixelOffset(R.dimen.slide_bar_width);
        sideBarPaddingLeft = resources.getDimensionPixelOffset(R.dimen.slide_bar_padding_left);

        // Example: a 1080 px screen with paddings 16 and 16, letter column 40 and grid paddings 8
        // and 8 leaves 992 px, so each of 4 cells is 248 px. Integer division drops any remainder.
        cellWidth = (screenWidth - paddingLeft - paddingRight - letterWidth - gridPaddingLeft - gridPaddingRight)/columnCount;
        cellTextHeight = resources.getDimensionPixelOffset(R.dimen.gridlayout_app_textview_height);

        // Picked by screen width. Wider than 1080 px uses the largest value.
        if(screenWidth <= 480){
            density = 1.33f;
        }else if(screenWidth <= 540){
            density = 1.5f;
        }else if(screenWidth <= 720){
            density = 2f;
        }else if(screenWidth <= 1080){
            density = 3f;
        }else{
            density = 4f;
        }

    }

    /**
     * Rescales by the width-based density over the device density, truncating toward zero; for
     * example, density 3 with screenDensity 2 turns 100 into 150.
     */
    public static int scale(int val){
        return (int) (val * density/ LauncherConfig.screenDensity);
    }
}
