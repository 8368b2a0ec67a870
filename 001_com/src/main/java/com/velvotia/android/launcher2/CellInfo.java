package com.velvotia.android.launcher2;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An application or shortcut item: its title, the intent that starts it and its icon.
 */
public class CellInfo extends ItemInfo {
    public CharSequence title;
    public Intent intent;
    public Intent launchIntent;
    public ComponentName componentName;
    public Bitmap iconBitmap;

    public Bitmap getIcon(IconCache iconCache) {
        if (iconBitmap == null) {
            iconBitmap = iconCache.getIcon(intent);
        }
        return iconBitmap;
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put("title", title == null ? null : title.toString());
        values.put("intent", intent == null ? null : intent.toUri(0));
    }
}
