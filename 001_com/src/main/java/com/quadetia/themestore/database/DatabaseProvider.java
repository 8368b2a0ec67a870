/*
 * Exposes the tables of ThemeDatabase through a ContentProvider, mapping each content URI onto one
 * table and, for item URIs, onto one row. Each operation first turns the URI into a ParsedUri,
 * which checks the first path segment against TABLES and builds the WHERE clause. It then opens
 * the shared helper's writable database. If that database cannot be opened, query and insert
 * return null, and delete and update return 0. Successful writes call notifyChange, and query
 * cursors watch the request URI, so open cursors learn of changes made through this provider.
 */
package com.quadetia.themestore.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DatabaseProvider extends ContentProvider {


    /**
     * Set once in onCreate and shared by every call; the helper opens the database file lazily, on
     * first use.
     */
    private ThemeDatabase.OpenHelper database = null;
    private static final String NOTIFY_PARAMETER = "notify";

    /**
     * Only these first path segments are accepted. tableOf rejects anything else with
     * IllegalArgumentException before the name reaches any SQL. The check is case-sensitive, so
     * local_Font must be written exactly so.
     */
    private static final Set<String> TABLES = new HashSet<String>(Arrays.asList(
            ThemeDatabase.LocalThemeColumns.TABLE_NAME,
            ThemeDatabase.LocalWallpaperColumns.TABLE_NAME,
            ThemeDatabase.LocalLockscreenColumns.TABLE_NAME,
            ThemeDatabase.LocalIconColumns.TABLE_NAME,
            ThemeDatabase.LocalFontColumns.TABLE_NAME,
            ThemeDatabase.IsNewColumns.TABLE_NAME,
            ThemeDatabase.H5PadCacheColumns.TABLE_NAME,
            ThemeDatabase.ThemesInfoColumns.TABLE_NAME,
            ThemeDatabase.FontInfoColumns.TABLE_NAME));

    // Table and selection taken from a content URI; a second path segment is the row id.
    static class ParsedUri {

        public final String table;
        public final String selection;
        public final String[] selectionArgs;

        private static String tableOf(Uri uri) {
            String table = uri.getPathSegments().get(0);
            if (!TABLES.contains(table))
                throw new IllegalArgumentException("Invalid URI: " + uri);
            return table;
        }

        /**
         * An id URI such as .../local_theme/5 becomes table local_theme with selection _id=5 and
         * no arguments. ContentUris.parseId reads the last segment, so a non-numeric id throws
         * NumberFormatException.
         */
        ParsedUri(Uri uri, String selection, String[] selectionArgs) {

            if (uri.getPathSegments().size() == 1) {

                table = tableOf(uri);
                this.selection = selection;
                this.selectionArgs = selectionArgs;

            } else if (uri.getPathSegments().size() == 2) {

                // An id URI already selects its row, so a caller's selection is refused rather
                // than combined with it.
                if (!TextUtils.isEmpty(selection))
                    throw new UnsupportedOperationException("WHERE clause not supported: " + uri);

                table = tableOf(uri);
                this.selection = "_id=" + ContentUris.parseId(uri);
                this.selectionArgs = null;

            } else {

                throw new IllegalArgumentException("Invalid URI: " + uri);

            }

        }

        /**
         * Used by insert: only a bare table URI is allowed, so inserting into an id URI throws.
         */
        ParsedUri(Uri uri) {

            if (uri.getPathSegments().size() != 1)
                throw new IllegalArgumentException("Invalid URI: " + uri);

            table = tableOf(uri);
            selection = null;
            selectionArgs = null;

        }

    }

    @Override
    public boolean onCreate() {

        database = new ThemeDatabase(getContext()).getOpenHelper();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        ParsedUri pu = new ParsedUri(uri, selection, selectionArgs);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(pu.table);
        // Strict mode makes the builder validate the selection before running it.
        qb.setStrict(true);

        SQLiteDatabase db;
        try {
            db = database.getWritableDatabase();
        } catch (SQLiteCantOpenDatabaseException e) {
            return null;
        }

        Cursor cursor = qb.query(db, projection, pu.selection, pu.selectionArgs, null, null, sortOrder);

        // Registers the request URI, so a notifyChange on that same URI tells the cursor's
        // observers that the data changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // With no caller selection, a table URI keeps an empty selection and gets the dir type. An
        // id URI gets _id=N and the item type, e.g. vnd.android.cursor.item/local_icon.
        ParsedUri pu = new ParsedUri(uri, null, null);
        return TextUtils.isEmpty(pu.selection) ? "vnd.android.cursor.dir/" + pu.table :
                "vnd.android.cursor.item/" + pu.table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        ParsedUri pu = new ParsedUri(uri);
        SQLiteDatabase db;
        Uri result = null;
        try {
            db = database.getWritableDatabase();
        } catch (SQLiteCantOpenDatabaseException e) {
            return null;
        }

        long id = db.insert(pu.table, null, values);

        // SQLiteDatabase.insert returns -1 on failure, so only a real row id yields a result URI.
        // withAppendedId builds on the request URI, keeping its notify parameter.
        if (id > 0) {
            result = ContentUris.withAppendedId(uri, id);
            notifyChange(result);
        }


        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        ParsedUri pu = new ParsedUri(uri, selection, selectionArgs);
        SQLiteDatabase db;
        int count = 0;
        try {
            db = database.getWritableDatabase();
        } catch (SQLiteCantOpenDatabaseException e) {
            return count;
        }

        count = db.delete(pu.table, pu.selection, pu.selectionArgs);

        // Notifies once on the request URI, not per row, and only when at least one row was
        // removed.
        if (count > 0)
            notifyChange(uri);

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {


        ParsedUri pu = new ParsedUri(uri, selection, selectionArgs);
        SQLiteDatabase db;
        int count = 0;
        try {
            db = database.getWritableDatabase();
        } catch (SQLiteCantOpenDatabaseException e) {
            return 0;
        }

        count = db.update(pu.table, values, pu.selection, pu.selectionArgs);

        if (count > 0)
            notifyChange(uri);

        return count;
    }


    private void notifyChange(Uri uri) {

        // A missing notify parameter or the value true sends the change; any other value, such as
        // notify=false, suppresses it.
        String doNotify = uri.getQueryParameter(NOTIFY_PARAMETER);
        if (doNotify == null || "true".equals(doNotify)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

}
