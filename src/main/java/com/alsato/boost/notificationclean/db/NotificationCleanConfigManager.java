/*
 * Opens the shared notification clean database for per-app intercept settings. queryConfigs
 * returns all notification_clean_config rows with every column, sorted by package name ascending,
 * as a cursor the caller closes.
 */
package com.alsato.boost.notificationclean.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsato.boost.common.db.BaseDatabaseHelper;

public final class NotificationCleanConfigManager extends BaseDatabaseHelper {
    public NotificationCleanConfigManager(Context context) {
        super(context, NotificationCleanDatabase.getInstance(context));
    }

    public final Cursor queryConfigs() {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        return db.query("notification_clean_config", null, null, null, null, null, "package_name ASC", null);
    }
}
