package com.alsato.boost.applock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsato.boost.applock.model.AppEntry;

import java.util.List;

/**
 * Table locked_app: one row per locked package, with its disguise flag.
 */
public final class LockedAppDao {
    public final AppLockDbHelper dbHelper;

    public LockedAppDao(Context context) {
        dbHelper = AppLockDbHelper.getInstance(context);
    }

    public int delete(String packageName) {
        return dbHelper.getWritableDatabase().delete("locked_app", "package_name=?", new String[]{packageName});
    }

    public Cursor queryAll() {
        return dbHelper.getReadableDatabase().query("locked_app", null, null, null, null, null, "_id");
    }

    /**
     * Returns how many of the packages were added; packages already locked are left as they are.
     */
    public int addLockedApps(List<String> packageNames) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (String packageName : packageNames) {
                ContentValues values = new ContentValues();
                values.put("package_name", packageName);
                if (db.insertWithOnConflict("locked_app", null, values, SQLiteDatabase.CONFLICT_IGNORE) > 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Sets the disguise flag of one locked app (AppEntry.isLocked is that flag).
     */
    public int updateDisguise(AppEntry entry) {
        ContentValues values = new ContentValues();
        values.put("disguised", entry.isLocked ? 1 : 0);
        return dbHelper.getWritableDatabase().update("locked_app", values, "package_name=?", new String[]{entry.packageName});
    }

    public int updateAllDisguise(boolean disguised) {
        ContentValues values = new ContentValues();
        values.put("disguised", disguised ? 1 : 0);
        return dbHelper.getWritableDatabase().update("locked_app", values, null, null);
    }
}
