/*
 * Stand-in for another app's wallpaper screen (com.hysj.theme.android.wallpaper
 * .WallPaperMainActivity), which the store opens in test mode: a plain, empty activity.
 */
package com.hysj.theme.android.wallpaper;

import android.app.Activity;

public class WallPaperMainActivity extends Activity {
}
