/*
 * Stands in for MediaStore's content provider in Robolectric tests, backed by one in-memory SQLite
 * table named images. register() installs it under MediaStore.AUTHORITY, so resolver calls on
 * media URIs reach this class, and onCreate() builds the table. Tests seed rows with add() and
 * check them with count(), while the app's own query, insert and delete calls go to the same
 * table. Any URI whose path contains "thumbnails" gets an empty cursor on query and zero rows on
 * delete. Updates are accepted but change nothing.
 */
package com.lordavia.watermark;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * MediaStore's images for tests: a table with the columns the app reads and writes.
 */
public class TestMediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    public static TestMediaProvider register() {
        // Registering creates the provider, which makes onCreate() run, so the table exists before
        // any test call.
        return Robolectric.setupContentProvider(TestMediaProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, which disappears with the provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table images(_id integer primary key autoincrement, _data text, orientation int, _size int, datetaken int, mime_type text)");
        return true;
    }

    /**
     * Seeds a row with a fixed orientation of 0 and a size of 100, and returns the new row id
     * (SQLiteDatabase.insert gives -1 if the insert fails).
     */
    public long add(String path, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("orientation", 0);
        values.put("_size", 100);
        values.put("datetaken", dateTaken);
        return db.insert("images", null, values);
    }

    /**
     * Counts rows matching a plain SQL selection, so tests can see whether the app inserted or
     * deleted a row.
     */
    public int count(String selection, String... args) {
        Cursor cursor = db.query("images", null, selection, args, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static boolean isThumbnails(Uri uri) {
        return uri.getPath().contains("thumbnails");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Thumbnail queries get an empty cursor with only an _id column; every other URI reads the
        // images table whatever its path.
        return isThumbnails(uri) ? new MatrixCursor(new String[]{"_id"}) : db.query("images", projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The row id is appended to the URI the caller used.
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return isThumbnails(uri) ? 0 : db.delete("images", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Reports zero rows changed and leaves the table untouched.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
