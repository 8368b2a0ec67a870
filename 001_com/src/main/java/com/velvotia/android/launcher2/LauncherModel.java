package com.velvotia.android.launcher2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alphagolauncher.launcher.R;
import com.velvotia.android.launcher2.items.AllAppsButton;
import com.velvotia.android.launcher2.items.WeatherWidget;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the launcher's items (apps, shortcuts, folders) and their places in the favorites table
 * of launcher.db, and the workspace grid size.
 */
public class LauncherModel {
    static final String TABLE = "favorites";
    private static int cellCountX;
    private static int cellCountY;
    private static DatabaseHelper helper;
    private static Context helperContext;

    static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "launcher.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT,"
                    + " container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER,"
                    + " spanX INTEGER, spanY INTEGER, itemType INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase db(Context context) {
        Context app = context.getApplicationContext();
        if (helper == null || helperContext != app) {
            helper = new DatabaseHelper(app);
            helperContext = app;
        }
        return helper.getWritableDatabase();
    }

    public static int getCellCountX() {
        return cellCountX;
    }

    public static int getCellCountY() {
        return cellCountY;
    }

    public static void setCellCounts(int x, int y) {
        cellCountX = x;
        cellCountY = y;
    }

    public static void addItemToDatabase(Context context, ItemInfo item, long container, int screen,
            int cellX, int cellY, boolean notify) {
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        item.id = db(context).insert(TABLE, null, values);
    }

    public static void moveItemInDatabase(Context context, ItemInfo item, long container, int screen,
            int cellX, int cellY) {
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        update(context, item, values);
    }

    public static void updateItemInDatabase(Context context, ItemInfo item) {
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        update(context, item, values);
    }

    public static void deleteItemFromDatabase(Context context, ItemInfo item) {
        db(context).delete(TABLE, "_id=?", new String[]{String.valueOf(item.id)});
    }

    private static void update(Context context, ItemInfo item, ContentValues values) {
        db(context).update(TABLE, values, "_id=?", new String[]{String.valueOf(item.id)});
    }

    /**
     * Reads every item back. Items whose container is a folder go into that folder's contents,
     * in reading order; the workspace and hotseat items are returned.
     */
    public static ArrayList<ItemInfo> loadItems(Context context) {
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
        ArrayList<CellInfo> inFolders = new ArrayList<CellInfo>();
        Cursor c = db(context).query(TABLE, null, null, null, null, null, "container, cellY, cellX");
        try {
            while (c.moveToNext()) {
                int type = c.getInt(c.getColumnIndexOrThrow("itemType"));
                String title = c.getString(c.getColumnIndexOrThrow("title"));
                ItemInfo item;
                if (type == ItemInfo.ITEM_TYPE_FOLDER) {
                    FolderInfo folder = new FolderInfo();
                    folder.title = title;
                    item = folder;
                } else {
                    CellInfo cell = new CellInfo();
                    cell.title = title;
                    try {
                        cell.intent = Intent.parseUri(c.getString(c.getColumnIndexOrThrow("intent")), 0);
                        cell.componentName = cell.intent.getComponent();
                    } catch (URISyntaxException e) {
                        continue;
                    }
                    item = cell;
                }
                item.id = c.getLong(c.getColumnIndexOrThrow("_id"));
                item.itemType = type;
                item.container = c.getLong(c.getColumnIndexOrThrow("container"));
                item.screen = c.getInt(c.getColumnIndexOrThrow("screen"));
                item.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
                item.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
                item.spanX = c.getInt(c.getColumnIndexOrThrow("spanX"));
                item.spanY = c.getInt(c.getColumnIndexOrThrow("spanY"));
                if (item instanceof FolderInfo) {
                    folders.put(item.id, (FolderInfo) item);
                }
                if (item.container >= 0) {
                    inFolders.add((CellInfo) item);
                } else {
                    items.add(item);
                }
            }
        } finally {
            c.close();
        }
        for (CellInfo item : inFolders) {
            FolderInfo folder = folders.get(item.container);
            if (folder != null) {
                folder.contents.add(item);
            }
        }
        return items;
    }

    /** The items the edit mode's picker offers for the workspace. */
    public static ArrayList<ItemInfo2> getWidgetsAndShortcuts(Launcher launcher) {
        ArrayList<ItemInfo2> items = new ArrayList<ItemInfo2>();
        items.add(new AllAppsButton(launcher.getString(R.string.all_apps_title), Launcher.ACTION_ALL_APPS));
        items.add(new WeatherWidget(launcher.getString(R.string.weather_widget_title), Launcher.ACTION_WEATHER));
        return items;
    }
}
