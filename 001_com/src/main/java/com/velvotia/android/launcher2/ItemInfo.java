package com.velvotia.android.launcher2;

import android.content.ContentValues;
import android.view.View;

/**
 * An item LauncherModel keeps: its row id, its type and its place (container, screen, cell).
 * Containers: -100 the workspace, -101 the hotseat, else the id of the folder holding it.
 */
public class ItemInfo {
    public static final int ITEM_TYPE_APPLICATION = 0;
    public static final int ITEM_TYPE_SHORTCUT = 1;
    public static final int ITEM_TYPE_FOLDER = 2;

    public long id = -1;
    public int itemType;
    public long container = -1;
    public int screen = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    View view;

    /** Remembers the view showing this item, so the launcher can hide it during a drag. */
    public void bindView(View v) {
        view = v;
    }

    public void onAddToDatabase(ContentValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
    }
}
