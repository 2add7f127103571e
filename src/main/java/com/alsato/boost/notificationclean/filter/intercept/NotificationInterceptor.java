/*
 * Decides, for each posted notification, whether to intercept it, and records junk notifications
 * in the database. shouldIntercept reads the package's stored intercept type from
 * notification_clean_config and falls back to NotificationCleanManager.addConfig when the package
 * has no row. storeJunkNotification upserts into notification_manage, keyed by package and
 * notification id. Both methods reach the shared database through new manager objects and close
 * their cursors in finally blocks.
 */
package com.alsato.boost.notificationclean.filter.intercept;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.service.notification.StatusBarNotification;

import com.alsato.boost.notificationclean.db.JunkNotificationCursor;
import com.alsato.boost.notificationclean.db.JunkNotificationManager;
import com.alsato.boost.notificationclean.db.NotificationCleanConfigManager;
import com.alsato.boost.notificationclean.db.NotificationConfigCursor;
import com.alsato.boost.notificationclean.filter.NotificationCleanManager;
import com.alsato.boost.notificationclean.model.AppNotificationItem;
import com.alsato.boost.notificationclean.model.JunkNotificationInfo;
import com.welvelix.common.ThLogger;

public class NotificationInterceptor {

    private static final ThLogger logger = ThLogger.forClass(NotificationInterceptor.class);

    /**
     * Null-tolerant toString for a CharSequence: null returns null instead of throwing.
     */
    public static String toStringOrNull(CharSequence s) {
        if (s != null) {
            return s.toString();
        } else {
            return null;
        }
    }

    /**
     * Returns true only for a clearable, non-foreground notification whose package has intercept
     * type 1, or, when the package has no config row, whose addConfig item has priority 1.
     */
    public static boolean shouldIntercept(Context context, StatusBarNotification statusBarNotification) {
        // Non-clearable and foreground-service notifications are never intercepted
        Notification notification = statusBarNotification.getNotification();

        // The foreground flag is tested by masking, so other flags set alongside it do not matter.
        // A null Notification also returns false here.
        if (!statusBarNotification.isClearable() ||
                notification == null || ((notification.flags & Notification.FLAG_FOREGROUND_SERVICE) == Notification.FLAG_FOREGROUND_SERVICE)) {
            logger.debug("No intercept due to unclearable or foreground");
            return false;
        }

        String packageName = statusBarNotification.getPackageName();
        AppNotificationItem appNotificationItem;

        NotificationCleanConfigManager manager = new NotificationCleanConfigManager(context);
        NotificationConfigCursor cursor = null;
        try {
            SQLiteDatabase db = manager.dbHelper.getReadableDatabase();
            // Filters by package_name rather than using queryConfigs. Because that column is
            // UNIQUE, at most one row comes back.
            Cursor configCursor = db.query("notification_clean_config", null, "package_name=?",
                    new String[]{packageName}, null, null, null, null);
            cursor = new NotificationConfigCursor(configCursor);
            // Exactly 1 means intercept. A stored 0 or any other value means no intercept.
            if (cursor.moveToFirst()) {
                if (cursor.getInterceptType() == 1) {
                    logger.debug("Intercept due to InterceptType: 1 in db");
                    return true;
                } else {
                    logger.debug("No Intercept due to InterceptType: 0 in db");
                    return false;
                }
            } else {
                logger.debug("No info in db");
                // With no row, NotificationCleanManager.addConfig decides through the priority of
                // the item it returns: priority 1 gives true, and anything else falls through to
                // false.
                appNotificationItem = NotificationCleanManager.getInstance(context).addConfig(packageName);
                if (appNotificationItem.priority == 1) {
                    return true;
                }
            }
        } finally {
            // cursor stays null if the query throws, so this check avoids a NullPointerException
            // while the original exception propagates.
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Upserts one junk notification keyed by package and notification id and returns that id. A
     * match's title, description and time are overwritten. Otherwise a new row is inserted.
     */
    public static int storeJunkNotification(Context context, String packageName, int notificationId, String title, String des, long time) {
        logger.debug("==> storeJunkNotification");

        // A new manager on each call. The read and the write both go through its dbHelper.
        JunkNotificationManager junkNotificationManager = new JunkNotificationManager(context);

        JunkNotificationCursor junkNotificationCursor = null;
        JunkNotificationInfo info = null;
        try {
            // Takes only the newest matching row by time.
            Cursor cursor = junkNotificationManager.dbHelper.getReadableDatabase()
                    .query("notification_manage", null, "pkg=? AND notification_id=?",
                            new String[]{packageName, String.valueOf(notificationId)}, null, null, "time DESC", "1");
            junkNotificationCursor = new JunkNotificationCursor(cursor);
            // moveToFirst returns false on an empty result, which leaves info null so the insert
            // branch runs.
            if (junkNotificationCursor.moveToFirst()) {
                info = junkNotificationCursor.getNotificationInfo();
            }
        } finally {
            if (junkNotificationCursor != null) {
                junkNotificationCursor.close();
            }
        }

        if (info != null) {
            //update
            info.title = title;
            info.description = des;
            info.time = time;
            JunkNotificationManager.logger.debug("=> updateInfo " + info.packageName);
            ContentValues values = new ContentValues();
            values.put("title", info.title);
            values.put("des", info.description);
            values.put("time", info.time);
            // The filter matches every row with this package and id, not only the newest row read
            // above, so all such rows receive the new title, text and time.
            junkNotificationManager.dbHelper.getWritableDatabase()
                    .update("notification_manage", values, "pkg=? AND notification_id=?",
                            new String[]{info.packageName, String.valueOf(info.notificationId)});
            logger.debug("update info");
        } else {
            //add
            info = new JunkNotificationInfo(packageName);
            info.notificationId = notificationId;
            info.title = title;
            info.description = des;
            info.time = time;
            JunkNotificationManager.logger.debug("=> addInfo " + info.packageName);
            ContentValues values = new ContentValues();
            values.put("pkg", info.packageName);
            values.put("notification_id", info.notificationId);
            values.put("title", info.title);
            values.put("des", info.description);
            values.put("time", info.time);
            if (info.haveBitmap == 1) {
                values.put("have_bmp", 1);
                values.put("bmp_w", info.bitmapWidth);
                values.put("bmp_h", info.bitmapHeight);
            }
            junkNotificationManager.dbHelper.getWritableDatabase().insert("notification_manage", null, values);
            logger.debug("insert new info");
        }

        // Both branches return the caller's notificationId, because the update path read a row
        // with that same id.
        return info.notificationId;
    }

}
