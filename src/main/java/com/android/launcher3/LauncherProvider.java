package com.android.launcher3;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import com.welvelix.common.PrefsHelper;

/**
 * The launcher's own store of the home screen: the favorites table. A database made afresh is
 * flagged empty until the flag is cleared, so a legacy home screen is imported only into a new
 * one.
 */
public class LauncherProvider extends ContentProvider {
    static final String DATABASE_NAME = "launcher.db";
    private static final PrefsHelper PREFS = new PrefsHelper("com.android.launcher3.prefs");
    private static final String EMPTY_DATABASE_CREATED = "EMPTY_DATABASE_CREATED";

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(Settings2.Favorites.TABLE_NAME, projection,
                selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), Settings2.Favorites.CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + Settings2.Favorites.TABLE_NAME;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(Settings2.Favorites.TABLE_NAME, null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(Settings2.Favorites.CONTENT_URI, null);
        return ContentUris.withAppendedId(Settings2.Favorites.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(Settings2.Favorites.TABLE_NAME, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(Settings2.Favorites.CONTENT_URI, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(Settings2.Favorites.TABLE_NAME, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(Settings2.Favorites.CONTENT_URI, null);
        return count;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        // Opening the database makes it, and so sets the flag, on the first call.
        helper.getWritableDatabase();
        if (Settings2.SettingsFlags.METHOD_GET_EMPTY_DB_FLAG.equals(method)) {
            result.putBoolean(Settings2.SettingsFlags.EXTRA_VALUE,
                    PREFS.getBoolean(getContext(), EMPTY_DATABASE_CREATED, false));
        } else if (Settings2.SettingsFlags.METHOD_CLEAR_EMPTY_DB_FLAG.equals(method)) {
            PREFS.putBoolean(getContext(), EMPTY_DATABASE_CREATED, false);
        }
        return result;
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        private final Context context;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + Settings2.Favorites.TABLE_NAME + " ("
                    + Settings2.Favorites._ID + " INTEGER PRIMARY KEY,"
                    + Settings2.Favorites.TITLE + " TEXT,"
                    + Settings2.Favorites.INTENT + " TEXT,"
                    + Settings2.Favorites.CONTAINER + " INTEGER,"
                    + Settings2.Favorites.SCREEN + " INTEGER,"
                    + Settings2.Favorites.CELLX + " INTEGER,"
                    + Settings2.Favorites.CELLY + " INTEGER,"
                    + Settings2.Favorites.SPANX + " INTEGER,"
                    + Settings2.Favorites.SPANY + " INTEGER,"
                    + Settings2.Favorites.ITEM_TYPE + " INTEGER,"
                    + Settings2.Favorites.RANK + " INTEGER NOT NULL DEFAULT 0,"
                    + Settings2.Favorites.ICON + " BLOB)");
            PREFS.putBoolean(context, EMPTY_DATABASE_CREATED, true);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
