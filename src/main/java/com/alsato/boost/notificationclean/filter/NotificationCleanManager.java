/*
 * Process-wide singleton that owns the notification clean databases and the on/off state. It
 * writes and deletes per-package config rows, with intercept type 0 for protected packages and 1
 * otherwise. It removes stored junk notifications one at a time or all at once, reporting
 * progress. Enabling, disabling and non-silent single cleans post EventBus events. The first
 * construction also stores a random hash in preferences when none is saved.
 */
package com.alsato.boost.notificationclean.filter;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alsato.boost.notificationclean.db.JunkNotificationCursor;
import com.alsato.boost.notificationclean.db.JunkNotificationManager;
import com.alsato.boost.notificationclean.db.NotificationCleanConfigManager;
import com.alsato.boost.notificationclean.model.AppNotificationItem;
import com.alsato.boost.notificationclean.event.NotificationCleanCompleteEvent;
import com.alsato.boost.notificationclean.event.NotificationCleanDisabledEvent;
import com.alsato.boost.notificationclean.event.NotificationCleanEnabledEvent;
import com.welvelix.common.ThLogger;

import java.util.HashMap;
import java.util.UUID;

public class NotificationCleanManager {
    private static final ThLogger logger = ThLogger.forClass(NotificationCleanManager.class);
    @SuppressLint({"StaticFieldLeak"})
    private static volatile NotificationCleanManager instance;
    public HashMap<String, PendingIntent> pendingIntents;
    private NotificationCleanConfigManager configDbHelper;
    private JunkNotificationManager manageQuery;
    public Context appContext;

    public static NotificationCleanManager getInstance(Context context) {
        if (NotificationCleanManager.instance == null) {
            synchronized (NotificationCleanManager.class) {
                if (NotificationCleanManager.instance == null) {
                    NotificationCleanManager.instance = new NotificationCleanManager(context);
                }
            }
        }
        return NotificationCleanManager.instance;
    }

    private NotificationCleanManager(Context context) {
        appContext = context.getApplicationContext();
        manageQuery = new JunkNotificationManager(appContext);
        configDbHelper = new NotificationCleanConfigManager(appContext);
        pendingIntents = new HashMap();
        // A hash is made only when the stored value is empty: a random UUID followed by the
        // current time in milliseconds. Later constructions reuse the saved value.
        String hash = NotificationCleanPrefs.getInfoOpenSuccessHash(appContext);
        if (TextUtils.isEmpty(hash)) {
            hash = UUID.randomUUID().toString() + System.currentTimeMillis();
            NotificationCleanPrefs.setInfoOpenSuccessHash(appContext, hash);
        }
    }

    public final void enable() {
        NotificationCleanPrefs.setEnabled(appContext, true);
        org.greenrobot.eventbus.EventBus.getDefault().post(new NotificationCleanEnabledEvent());
    }

    public final void disable() {
        NotificationCleanPrefs.setEnabled(appContext, false);
        org.greenrobot.eventbus.EventBus.getDefault().post(new NotificationCleanDisabledEvent());
    }

    /**
     * The item is returned even when insert reports -1; only the debug log depends on success.
     */
    public final AppNotificationItem addConfig(String packageName) {
        AppNotificationItem appInfo = new AppNotificationItem(packageName);
        ProtectedPackageFilter filter = ProtectedPackageFilter.getInstance(appContext);
        boolean protectedApp = false;
        // A null protected list counts as not protected, giving priority 1.
        if (filter.protectedPackages != null && filter.protectedPackages.contains(packageName)) {
            protectedApp = true;
        }
        if (protectedApp) {
            appInfo.priority = 0;
        } else {
            appInfo.priority = 1;
        }
        ContentValues values = new ContentValues();
        values.put("package_name", appInfo.packageName);
        values.put("intercept_type", Integer.valueOf(appInfo.priority));
        if (configDbHelper.dbHelper.getWritableDatabase().insert("notification_clean_config", null, values) != -1L) {
            logger.debug("db add config for " + packageName);
        }
        return appInfo;
    }

    public final boolean deleteConfig(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        logger.debug("db delete config for " + packageName);
        // Returns true only when at least one row for the package was deleted.
        return configDbHelper.dbHelper.getReadableDatabase().delete("notification_clean_config", "package_name=? ", new String[]{packageName}) > 0;
    }

    /**
     * Deletes each stored notification silently, so no completion event fires per item, and
     * reports the cursor position after each one. A null cursor does nothing. Returns null.
     */
    public final Void cleanAllNotifications(NotificationProgressCallback progressCallback) {
        Cursor cursor = manageQuery.queryNotifications();
        if (cursor != null) {
            JunkNotificationCursor junkNotificationCursor = new JunkNotificationCursor(cursor);
            try {
                if (junkNotificationCursor.moveToFirst()) {
                    do {
                        cleanNotification(true, junkNotificationCursor.getPackageName(), junkNotificationCursor.getNotificationId());
                        // Positions are zero-based: for three rows the callback receives 0, 1 and
                        // 2.
                        progressCallback.onProgress(junkNotificationCursor.getPosition());
                    } while (junkNotificationCursor.moveToNext());
                }
            } finally {
                junkNotificationCursor.close();
            }
        }
        return null;
    }

    /**
     * silent suppresses the completion event.
     */
    public final boolean cleanNotification(boolean silent, String packageName, int notificationId) {
        logger.debug("=> clean junk notification: " + notificationId);
        SQLiteDatabase readableDatabase = manageQuery.dbHelper.getReadableDatabase();
        // Removes the rows of this app with this id. An id with no rows gives false and skips the
        // completion branch.
        int result = readableDatabase.delete("notification_manage", "pkg=? AND notification_id=? ", new String[]{packageName, String.valueOf(notificationId)});
        // Example: a delete that removes 0 rows leaves result at 0, so success becomes false.
        boolean success = true;
        if (result <= 0) {
            success = false;
        }
        // The completion event is posted only when rows were deleted and silent is false.
        if (success && !silent) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new NotificationCleanCompleteEvent());
        }
        return success;
    }
}
