/*
 * Opens the shared notification clean database for the junk notification table. queryNotifications
 * returns every notification_manage row, newest first by time, as a cursor the caller must close.
 */
package com.alsato.boost.notificationclean.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsato.boost.common.db.BaseDatabaseHelper;
import com.welvelix.common.ThLogger;

public class JunkNotificationManager extends BaseDatabaseHelper {
    public static final ThLogger logger = ThLogger.forClass(JunkNotificationManager.class);

    public JunkNotificationManager(Context context) {
        super(context, NotificationCleanDatabase.getInstance(context));
    }

    public final Cursor queryNotifications() {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        return db.query("notification_manage", null, null, null, null, null, "time DESC", null);
    }

}
