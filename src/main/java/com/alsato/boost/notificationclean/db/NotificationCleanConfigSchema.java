/*
 * Defines the notification_clean_config table, with one row per unique package name and an integer
 * intercept type that defaults to 0.
 */
package com.alsato.boost.notificationclean.db;

import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.database.BaseDataHelper;

public final class NotificationCleanConfigSchema extends BaseDataHelper.BaseTable {

    @Override
    public final void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `notification_clean_config` (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT NOT NULL UNIQUE, intercept_type INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE INDEX IF NOT EXISTS notificationCleanAppsConfigPackageNameIndex ON notification_clean_config (package_name);");
    }

    /**
     * Does nothing on upgrade, because the database's VERSION is 1 in NotificationCleanDatabase.
     */
    @Override
    public final void onUpgradeTable(SQLiteDatabase db, int oldVersion) {}
}
