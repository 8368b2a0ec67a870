/*
 * Defines the local SQLite database local.db: the schema of its nine tables, one constants class
 * per table with column names and a content URI, and a SQLiteOpenHelper subclass. The helper
 * creates the tables and rebuilds them whenever the stored version differs from DATABASE_VERSION.
 * A ThemeDatabase owns one OpenHelper, which DatabaseProvider takes through getOpenHelper. The
 * query, insert, delete and update methods come in pairs: the forms without a table argument pass
 * on the table chosen in the constructor, and the forms with one run directly against the helper's
 * database.
 */
package com.quadetia.themestore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

public class ThemeDatabase {

    private static final String DATABASE_NAME = "local.db";
    /**
     * Raising or lowering this number makes the helper call onUpgrade or onDowngrade on the next
     * open. Both drop all nine tables, with their rows, before recreating them.
     */
    private static final int DATABASE_VERSION = 6;
    private static final String SCHEME = "content://";
    public static String AUTHORITY = "com.quadetia.themestore";
    public static ThemeDatabase INSTANCE = null;

    private OpenHelper openHelper = null;
    /**
     * Only the constructor assigns it, so an instance's table-less calls always target the same
     * table.
     */
    private String tableName = null;

    /**
     * Same name as BaseColumns._ID, which every table uses as its INTEGER PRIMARY KEY and which
     * DatabaseProvider matches in its _id=N selection.
     */
    public final static String ID_COLUMN = "_id";

    /**
     * An inner class, so each helper belongs to a ThemeDatabase. SQLiteOpenHelper calls onCreate
     * when the database is new, and onUpgrade or onDowngrade when its stored version differs from
     * the one passed here.
     */
    public class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {

            super(context, name, factory, version);
        }

        /**
         * Creates all nine tables in one pass. Each _id column is INTEGER PRIMARY KEY, an alias
         * for SQLite's rowid, so the id returned by insert is the value stored in _id. The five
         * local tables share uid, title, is_default, thumbnail_path and path, all TEXT; the font
         * table adds author. CREATE TABLE has no IF NOT EXISTS, so running this on a database that
         * still holds the tables would fail, which is why the upgrade paths drop first.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // 本地主题列表
            db.execSQL("CREATE TABLE " + LocalThemeColumns.TABLE_NAME + " ("
                    + LocalThemeColumns._ID + " INTEGER PRIMARY KEY," + LocalThemeColumns.UID + " TEXT,"
                    + LocalThemeColumns.TITLE + " TEXT," + LocalThemeColumns.IS_DEFAULT + " TEXT,"
                    + LocalThemeColumns.THUMBNAIL_PATH + " TEXT," + LocalThemeColumns.PATH + " TEXT" + ");");

            // 本地壁纸列表
            db.execSQL("CREATE TABLE " + LocalWallpaperColumns.TABLE_NAME + " ("
                    + LocalWallpaperColumns._ID + " INTEGER PRIMARY KEY," + LocalWallpaperColumns.UID
                    + " TEXT," + LocalWallpaperColumns.TITLE + " TEXT," + LocalWallpaperColumns.IS_DEFAULT
                    + " TEXT," + LocalWallpaperColumns.THUMBNAIL_PATH + " TEXT,"
                    + LocalWallpaperColumns.PATH + " TEXT" + ");");

            // 本地锁屏列表
            db.execSQL("CREATE TABLE " + LocalLockscreenColumns.TABLE_NAME + " ("
                    + LocalLockscreenColumns._ID + " INTEGER PRIMARY KEY," + LocalLockscreenColumns.UID
                    + " TEXT," + LocalLockscreenColumns.TITLE + " TEXT," + LocalLockscreenColumns.IS_DEFAULT
                    + " TEXT," + LocalLockscreenColumns.THUMBNAIL_PATH + " TEXT,"
                    + LocalLockscreenColumns.PATH + " TEXT" + ");");

            // 本地图标列表
            db.execSQL("CREATE TABLE " + LocalIconColumns.TABLE_NAME + " (" + LocalIconColumns._ID
                    + " INTEGER PRIMARY KEY," + LocalIconColumns.UID + " TEXT," + LocalIconColumns.TITLE
                    + " TEXT," + LocalIconColumns.IS_DEFAULT + " TEXT," + LocalIconColumns.THUMBNAIL_PATH
                    + " TEXT," + LocalIconColumns.PATH + " TEXT" + ");");

            // 本地字体列表
            db.execSQL("CREATE TABLE " + LocalFontColumns.TABLE_NAME + " (" + LocalFontColumns._ID
                    + " INTEGER PRIMARY KEY," + LocalFontColumns.UID + " TEXT," + LocalFontColumns.TITLE
                    + " TEXT," + LocalFontColumns.AUTHOR + " TEXT," + LocalFontColumns.IS_DEFAULT + " TEXT,"
                    + LocalFontColumns.THUMBNAIL_PATH + " TEXT," + LocalFontColumns.PATH + " TEXT" + ");");

            // Rows pair a uid with an isnew flag and a time, both with TEXT affinity, so numbers
            // written here are stored as text.
            db.execSQL("CREATE TABLE " + IsNewColumns.TABLE_NAME + " ("
                    + IsNewColumns._ID + " INTEGER PRIMARY KEY," + IsNewColumns.UID
                    + " TEXT," + IsNewColumns.ISNEW + " TEXT," + IsNewColumns.TIME + " TEXT" + ");");

            // Unlike in the other tables, type here is INTEGER.
            db.execSQL("CREATE TABLE " + H5PadCacheColumns.TABLE_NAME + " ("
                    + H5PadCacheColumns._ID + " INTEGER PRIMARY KEY," + H5PadCacheColumns.UID
                    + " TEXT," + H5PadCacheColumns.TYPE + " INTEGER" + ");");

            //theme与font的info信息
            String sql = "CREATE TABLE " + ThemesInfoColumns.TABLE_NAME + " ("
                    + ThemesInfoColumns._ID + " INTEGER PRIMARY KEY," //local database自动生成id
                    + ThemesInfoColumns.REMOTE_ID + " INTEGER,"//服务器端id
                    + ThemesInfoColumns.NAME + " TEXT,"
                    + ThemesInfoColumns.NAME_ENGLISH + " TEXT,"
                    + ThemesInfoColumns.AUTHOR + " TEXT,"
                    + ThemesInfoColumns.INTRO + " TEXT,"
                    + ThemesInfoColumns.VERSION + " TEXT,"
                    + ThemesInfoColumns.THEME_FILE_PATH + " TEXT,"
                    + ThemesInfoColumns.THEME_FILE_LENGTH + " INTEGER,"
                    + ThemesInfoColumns.MAIN_PREV_IMG_PATH + " TEXT,"
                    + ThemesInfoColumns.PREV_ICON_SMALL + " TEXT,"
                    + ThemesInfoColumns.PREV_ICON + " TEXT,"
                    + ThemesInfoColumns.PREV_CONTACT + " TEXT,"
                    + ThemesInfoColumns.PREV_MMS + " TEXT,"
                    + ThemesInfoColumns.PREV_POSTFIX + " TEXT,"
                    + ThemesInfoColumns.TYPE + " TEXT,"
                    + ThemesInfoColumns.THEME_VERSION + " TEXT,"
                    + ThemesInfoColumns.PREV_NUM + " TEXT,"
                    + ThemesInfoColumns.THEME_TYPE + " INTEGER NOT NULL DEFAULT 0"
                    + ");";
            // remoteID keeps the server-side id apart from the local _id. theme_type is NOT NULL
            // DEFAULT 0, so an insert that leaves it out stores 0, while an explicit null fails.
            db.execSQL(sql);
            sql = "CREATE TABLE " + FontInfoColumns.TABLE_NAME + " ("
                    + FontInfoColumns._ID + " INTEGER PRIMARY KEY,"
                    + FontInfoColumns.REMOTE_ID + " INTEGER,"
                    + FontInfoColumns.FONT_NAME + " TEXT,"
                    + FontInfoColumns.FONT_PATH + " TEXT "
                    + ");";
            // fontInfo links a remoteID to a font name and a file path.
            db.execSQL(sql);
        }

        /**
         * Ignores oldVersion and newVersion: every table is dropped, data included, and onCreate
         * rebuilds the current schema. DROP TABLE IF EXISTS lets this run even when a table in the
         * list was never created.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // 本地主题
            db.execSQL("DROP TABLE IF EXISTS " + LocalThemeColumns.TABLE_NAME);
            // 本地壁纸
            db.execSQL("DROP TABLE IF EXISTS " + LocalWallpaperColumns.TABLE_NAME);
            // 本地锁屏
            db.execSQL("DROP TABLE IF EXISTS " + LocalLockscreenColumns.TABLE_NAME);
            // 本地图标
            db.execSQL("DROP TABLE IF EXISTS " + LocalIconColumns.TABLE_NAME);
            // 本地字体
            db.execSQL("DROP TABLE IF EXISTS " + LocalFontColumns.TABLE_NAME);

            db.execSQL("DROP TABLE IF EXISTS " + IsNewColumns.TABLE_NAME);

            db.execSQL("DROP TABLE IF EXISTS " + H5PadCacheColumns.TABLE_NAME);

            //theme与font的info信息
            db.execSQL("DROP TABLE IF EXISTS " + ThemesInfoColumns.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + FontInfoColumns.TABLE_NAME);

            onCreate(db);
        }

        /**
         * Overriding this replaces SQLiteOpenHelper's default, which throws when the stored
         * version is newer. Instead, a downgrade wipes and rebuilds the tables exactly as an
         * upgrade does.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 本地主题
            db.execSQL("DROP TABLE IF EXISTS " + LocalThemeColumns.TABLE_NAME);
            // 本地壁纸
            db.execSQL("DROP TABLE IF EXISTS " + LocalWallpaperColumns.TABLE_NAME);
            // 本地锁屏
            db.execSQL("DROP TABLE IF EXISTS " + LocalLockscreenColumns.TABLE_NAME);
            // 本地图标
            db.execSQL("DROP TABLE IF EXISTS " + LocalIconColumns.TABLE_NAME);
            // 本地字体
            db.execSQL("DROP TABLE IF EXISTS " + LocalFontColumns.TABLE_NAME);

            db.execSQL("DROP TABLE IF EXISTS " + IsNewColumns.TABLE_NAME);

            db.execSQL("DROP TABLE IF EXISTS " + H5PadCacheColumns.TABLE_NAME);

            //theme与font的info信息
            db.execSQL("DROP TABLE IF EXISTS " + ThemesInfoColumns.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + FontInfoColumns.TABLE_NAME);
            onCreate(db);

        }

    }

    /**
     * Each column class implements BaseColumns, which supplies _ID as _id. Its TABLE_NAME is the
     * first path segment DatabaseProvider accepts, and CONTENT_URI is that name under the
     * authority.
     */
    public static final class LocalThemeColumns implements BaseColumns {

        public static final String TABLE_NAME = "local_theme";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + TABLE_NAME);
        public static final String UID = "uid";
        public static final String TITLE = "title";
        public static final String THUMBNAIL_PATH = "thumbnail_path";
        public static final String PATH = "path";
        public static final String IS_DEFAULT = "is_default";
    }

    public static final class LocalWallpaperColumns implements BaseColumns {

        public static final String TABLE_NAME = "local_wallpaper";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + TABLE_NAME);

        public static final String UID = "uid";
        public static final String TITLE = "title";
        public static final String THUMBNAIL_PATH = "thumbnail_path";
        public static final String PATH = "path";
        public static final String IS_DEFAULT = "is_default";

    }

    public static final class LocalLockscreenColumns implements BaseColumns {

        public static final String TABLE_NAME = "local_lockscreen";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + TABLE_NAME);

        public static final String UID = "uid";
        public static final String TITLE = "title";
        public static final String THUMBNAIL_PATH = "thumbnail_path";
        public static final String PATH = "path";
        public static final String IS_DEFAULT = "is_default";

    }

    public static final class LocalIconColumns implements BaseColumns {

        public static final String TABLE_NAME = "local_icon";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + TABLE_NAME);;

        public static final String UID = "uid";
        public static final String TITLE = "title";
        public static final String THUMBNAIL_PATH = "thumbnail_path";
        public static final String PATH = "path";
        public static final String IS_DEFAULT = "is_default";

    }

    public static final class LocalFontColumns implements BaseColumns {

        /**
         * Mixed case: SQLite matches table names without regard to case, but DatabaseProvider
         * compares URI segments as Java strings, so URIs must spell local_Font exactly.
         */
        public static final String TABLE_NAME = "local_Font";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + TABLE_NAME);

        public static final String UID = "uid";
        public static final String TITLE = "title";
        public static final String AUTHOR = "author";
        public static final String THUMBNAIL_PATH = "thumbnail_path";
        public static final String PATH = "path";
        public static final String IS_DEFAULT = "is_default";

    }

    public static final class IsNewColumns implements BaseColumns {

        /**
         * URIs for this table must use isNew, with its capital N, for the same reason.
         */
        public static final String TABLE_NAME = "isNew";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + TABLE_NAME);;

        public static final String UID = "uid";
        public static final String ISNEW = "isnew";
        public static final String TIME = "time";

    }

    public static final class H5PadCacheColumns implements BaseColumns {
        public static final String TABLE_NAME = "h5padcache";
        /**
         * The path already starts with a slash, so the URI has the same shape as those built with
         * an explicit slash.
         */
        private static final String PATH = "/" + TABLE_NAME;
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH);
        public static final String UID = "uid";
        public static final String TYPE = "type";
    }

    /**
     * theme的info信息
     */

    public static final class ThemesInfoColumns implements BaseColumns {
        public static final String TABLE_NAME = "themesInfo";
        private static final String PATH = "/" + TABLE_NAME;
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH);
        /**
         * Same column name as FontInfoColumns.REMOTE_ID; the two tables store it separately.
         */
        public static final String REMOTE_ID = "remoteID";
        public static final String TYPE = "type";
        public static final String THEME_VERSION = "themeVersion";
        public static final String NAME = "name";
        public static final String NAME_ENGLISH = "name_english";
        public static final String AUTHOR = "author";
        public static final String INTRO = "intro";
        public static final String VERSION = "version";
        public static final String THEME_FILE_PATH = "theme_file_path";
        public static final String THEME_FILE_LENGTH = "theme_file_length";
        public static final String MAIN_PREV_IMG_PATH = "main_prev_img_path";
        public static final String PREV_ICON_SMALL = "prev_icon_small";
        public static final String PREV_ICON = "prev_icon";
        public static final String PREV_CONTACT = "prev_contact";
        public static final String PREV_MMS = "prev_mms";
        public static final String PREV_POSTFIX = "prev_postfix";
        public static final String PREV_NUM = "prev_num";
        public static final String THEME_TYPE = "theme_type";
    }

    public static final class FontInfoColumns implements BaseColumns {
        public static final String TABLE_NAME = "fontInfo";
        private static final String PATH = "/" + TABLE_NAME;
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH);
        public static final String REMOTE_ID = "remoteID";
        public static final String FONT_NAME = "font_name";
        public static final String FONT_PATH = "font_path";

    }


    /**
     * Creating the helper does not open local.db. The file is opened, and created or rebuilt if
     * needed, on the first getReadableDatabase or getWritableDatabase call.
     */
    public ThemeDatabase(Context context) {

        openHelper = new OpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The table given here is used by the query, insert, delete and update overloads that take
     * no table argument. The one-argument constructor leaves it null, and those overloads then
     * return null or -1.
     */
    public ThemeDatabase(Context context, String tableName) {

        this.tableName = tableName;
        openHelper = new OpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void close() {

        // Closes whatever database the helper has opened; a later call through the helper opens it
        // again.
        if (openHelper != null)
            openHelper.close();
    }


    /**
     * Synchronized on this ThemeDatabase. Passes the constructor's table to the table-argument
     * form below, which holds no lock of its own.
     */
    public synchronized Cursor query(String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        return query(tableName, projection, selection, selectionArgs, sortOrder);
    }


    /**
     * Runs the query on the readable database without strict mode or a notification URI; the
     * caller owns the returned cursor and must close it. A null table returns null instead of a
     * cursor.
     */
    public Cursor query(String tableName, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        if (tableName == null)
            return null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(tableName);

        cursor = qb.query(openHelper.getReadableDatabase(), projection, selection,
                selectionArgs, null, null, sortOrder);

        return cursor;
    }


    public synchronized long insert(ContentValues values) {

        return insert(tableName, values);
    }

    public long insert(String tableName, ContentValues values) {
        if (tableName == null)
            return -1;
        // SQLiteDatabase.insert returns the new rowid, or -1 on error, so -1 here means either no
        // table or a failed insert.
        long id = openHelper.getWritableDatabase().insert(tableName, null, values);

        return id;
    }

    public synchronized int delete(String selection, String[] selectionArgs) {

        return delete(tableName, selection, selectionArgs);
    }

    public int delete(String tableName, String selection, String[] selectionArgs) {
        if (tableName == null)
            return -1;
        // A null selection deletes every row of the table. The result is the number of rows
        // removed, or -1 when no table was given.
        int count = openHelper.getWritableDatabase().delete(tableName, selection, selectionArgs);

        return count;
    }


    public synchronized int update(ContentValues values, String selection, String[] selectionArgs) {
        return update(tableName, values, selection, selectionArgs);
    }

    public int update(String tableName, ContentValues values,
                       String selection, String[] selectionArgs) {
        if (tableName == null)
            return -1;
        // Returns the number of rows changed; empty values make SQLiteDatabase.update throw
        // IllegalArgumentException.
        int count = openHelper.getWritableDatabase().update(tableName, values, selection, selectionArgs);

        return count;
    }

    /**
     * DatabaseProvider keeps only this helper from the ThemeDatabase it builds, so all provider
     * calls share one helper and its connection.
     */
    public OpenHelper getOpenHelper() {
        return openHelper;
    }

}
