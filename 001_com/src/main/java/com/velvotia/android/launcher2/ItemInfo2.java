package com.velvotia.android.launcher2;

import android.content.ContentValues;

/**
 * A workspace item made by the launcher itself (all-apps button, shortcuts, widgets), shown
 * under its label.
 */
public class ItemInfo2 extends ItemInfo {
    public CharSequence label;
    public int minSpanX = 1;
    public int minSpanY = 1;

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put("title", label == null ? null : label.toString());
    }
}
