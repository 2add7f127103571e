/*
 * Provides one process-wide helper for notification_clean.db at version 1. It registers both table
 * schemas, so the config and junk notification managers work on the same database.
 */
package com.alsato.boost.notificationclean.db;

import android.content.Context;

import com.welvelix.common.database.BaseDataHelper;

public class NotificationCleanDatabase extends BaseDataHelper {

    private static final String DATABASE_NAME = "notification_clean.db";
    private static final int VERSION = 1;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile NotificationCleanDatabase instance;

    /**
     * Only the context from the first call builds the helper. Later calls ignore their argument
     * and return the same instance.
     */
    public static NotificationCleanDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationCleanDatabase.class) {
                if (instance == null) {
                    instance = new NotificationCleanDatabase(context, DATABASE_NAME);
                }
            }
        }
        return instance;
    }

    private NotificationCleanDatabase(Context context, String name) {
        super(context, name, VERSION);
    }

    @Override
    protected final void setupTables() {
        addListener(new NotificationCleanConfigSchema());
        addListener(new NotificationManageSchema());
    }
}
