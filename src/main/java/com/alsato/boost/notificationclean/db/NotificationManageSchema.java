/*
 * Defines the notification_manage table of captured junk notifications: package, notification id,
 * optional title and description, a timestamp, and bitmap flag and size columns that default to 0.
 */
package com.alsato.boost.notificationclean.db;

import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.database.BaseDataHelper;

public final class NotificationManageSchema extends BaseDataHelper.BaseTable {

    @Override
    public final void onCreateTable(SQLiteDatabase db) {
        // LONG gets NUMERIC affinity in SQLite, which still stores whole-number times as 64-bit
        // integers.
        db.execSQL("CREATE TABLE IF NOT EXISTS `notification_manage` (_id INTEGER PRIMARY KEY AUTOINCREMENT, pkg TEXT NOT NULL, notification_id INTEGER NOT NULL DEFAULT 0, des TEXT DEFAULT NULL, title TEXT DEFAULT NULL, time LONG NOT NULL DEFAULT 0, have_bmp INTEGER NOT NULL DEFAULT 0, bmp_w INTEGER NOT NULL DEFAULT 0, bmp_h INTEGER NOT NULL DEFAULT 0)");
        // These indexes on pkg and notification_id serve lookups by package and id, such as the
        // one in storeJunkNotification.
        db.execSQL("CREATE INDEX IF NOT EXISTS junkNotificationInfoPackageNameIndex ON notification_manage (pkg);");
        db.execSQL("CREATE INDEX IF NOT EXISTS junkNotificationInfoNotificationIdIndex ON notification_manage (notification_id);");
    }

    @Override
    public final void onUpgradeTable(SQLiteDatabase db, int oldVersion) {}
}
