/*
 * Stores download records in an SQLite file named download.db through the nested SQLiteOpenHelper
 * subclass, whose schema defines a single downloads table. Query, insert, delete and update come
 * in two forms: a synchronized form that uses the table name given at construction, and an
 * unsynchronized form that takes an explicit table, to which the first form delegates. The helper
 * opens the database on the first getReadableDatabase or getWritableDatabase call, and close
 * releases it.
 */
package com.quadetia.themestore.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

/**
 * 自定义数据库类，实现一个表格的增、删、 查
 */

public class DownloadDatabase {

    /**
     * 所需数据库名字
     */
    private static final String DB_NAME = "download.db";

    /**
     * 数据库版本
     */
    private static final int DB_VERSION = 1;

    /**
     * Built in both constructors and never replaced, so every method of this object goes through
     * the same helper and database connection.
     */
    private DatabaseHelper helper = null;

    /**
     * 当前内部类默认操作的表名，外部可通过指定表名参数操作其它表
     */
    private String tableName = null;

    /**
     * Column names for the downloads table; _ID comes from BaseColumns and is declared INTEGER
     * PRIMARY KEY, so SQLite fills it with the row id on insert.
     */
    public final static class DownloadColumns implements BaseColumns {
        public DownloadColumns() {
        }

        public static final String TABLE_NAME = "downloads";
        public static final String FILE_ID = "file_id";
        public static final String NAME = "name";
        public static final String TYPE = "type";
        public static final String FILE_SIZE = "file_size";
        public static final String DOWNLOADED_SIZE = "downloaded_size";
        public static final String STATUS = "status";
        public static final String FILE_PATH = "file_path";
        public static final String FROM_URL = "from_url";
        public static final String HTTP_REQUEST = "http_request";
        public static final String IS_INSTALL = "is_install";
        public static final String APPINFO = "appinfo";
    }

    /**
     * Non-static inner class, so each helper holds a reference to its enclosing DownloadDatabase;
     * its schema creates only the downloads table, whatever tableName the owner was given.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS keeps this statement harmless when the table is already there. Sizes
            // and flags are INTEGER columns, which SQLite stores as up to 64-bit values, so long
            // byte counts fit.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + DownloadColumns.TABLE_NAME + " ("
                    + DownloadColumns._ID + " INTEGER PRIMARY KEY,"
                    + DownloadColumns.FILE_ID + " INTEGER,"
                    + DownloadColumns.NAME + " TEXT,"
                    + DownloadColumns.TYPE + " INTEGER,"
                    + DownloadColumns.FILE_SIZE + " INTEGER,"
                    + DownloadColumns.DOWNLOADED_SIZE + " INTEGER,"
                    + DownloadColumns.STATUS + " INTEGER,"
                    + DownloadColumns.FILE_PATH + " TEXT,"
                    + DownloadColumns.FROM_URL + " TEXT,"
                    + DownloadColumns.HTTP_REQUEST + " INTEGER,"
                    + DownloadColumns.IS_INSTALL + " INTEGER,"
                    + DownloadColumns.APPINFO + " TEXT"
                    + ");");
        }

        /**
         * 数据库升级处理方法
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops every stored download row and recreates an empty table
            // instead of migrating the data.
            db.execSQL("DROP TABLE IF EXISTS " + DownloadColumns.TABLE_NAME);
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade takes the same drop-and-recreate path; without this override
            // SQLiteOpenHelper throws when the stored version is newer than DB_VERSION.
            db.execSQL("DROP TABLE IF EXISTS " + DownloadColumns.TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Without a table name, query returns null and insert, delete and update return -1.
     */
    public DownloadDatabase(Context context) {
        helper = new DatabaseHelper(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * tableName is not checked against the schema that onCreate builds.
     */
    public DownloadDatabase(Context context, String tableName) {
        this.tableName = tableName;
        helper = new DatabaseHelper(context, DB_NAME, null, DB_VERSION);
    }

    public void close() {
        if (helper != null) {
            helper.close();
        }
    }

    /**
     * Synchronized on this object, so default-table calls are serialized among themselves; the
     * explicit-table methods are not synchronized and can run alongside them.
     */
    public synchronized Cursor query(String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return queryTable(tableName, projection, selection, selectionArgs, sortOrder);
    }

    public Cursor queryTable(String table, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor c = null;

        if (table != null) {
            SQLiteQueryBuilder qHelper = new SQLiteQueryBuilder();
            qHelper.setTables(table);
            // Group-by and having are passed as null. The caller owns the returned cursor and must
            // close it.
            c = qHelper.query(helper.getReadableDatabase(), projection,
                    selection, selectionArgs, null, null, sortOrder);
        }

        return c;
    }

    public synchronized long insert(ContentValues values) {
        return insertInto(tableName, values);
    }

    public long insertInto(String table, ContentValues values) {
        if (table == null) {
            // -1 is also what SQLiteDatabase.insert returns when a row cannot be inserted, so a
            // null table and a failed insert give the same result.
            return -1;
        }
        // On success the result is the new row id, which equals _ID because that column is the
        // INTEGER PRIMARY KEY.
        return helper.getWritableDatabase().insert(table, null, values);
    }


    public synchronized int delete(String where, String[] whereArgs) {
        return deleteFrom(tableName, where, whereArgs);
    }

    public int deleteFrom(String table, String selection, String[] selectionArgs) {
        if (table == null) {
            return -1;
        }
        // Returns the number of deleted rows; a null selection deletes every row in the table.
        return helper.getWritableDatabase().delete(table, selection, selectionArgs);
    }

    public synchronized int update(ContentValues values, String where, String[] whereArgs) {
        return updateTable(tableName, values, where, whereArgs);
    }

    public int updateTable(String table, ContentValues values, String selection, String[] selectionArgs) {
        if (table == null) {
            return -1;
        }
        // Returns the number of rows changed, so a selection that matches nothing gives 0,
        // distinct from the -1 used for a null table.
        return helper.getWritableDatabase().update(table, values, selection, selectionArgs);
    }

    /**
     * Exposes the shared helper; closing it from outside closes the database for every method of
     * this object.
     */
    public DatabaseHelper getHelper() {
        return helper;
    }
}
