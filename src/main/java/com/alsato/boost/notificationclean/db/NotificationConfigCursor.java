/*
 * Wraps a notification_clean_config query result. It looks up the package_name and intercept_type
 * column indexes once, and the getters read them from the current row.
 */
package com.alsato.boost.notificationclean.db;

import android.database.Cursor;

import com.alsato.boost.notificationclean.model.AppNotificationItem;
import com.welvelix.common.database.BaseCursor;

/**
 * 通知设置相关查询结果 cursor
 */
public final class NotificationConfigCursor extends BaseCursor<AppNotificationItem> {

    private final int packageNameColumn;
    private final int interceptTypeColumn;

    public NotificationConfigCursor(Cursor cursor) {
        super(cursor);
        this.packageNameColumn = cursor.getColumnIndex("package_name");
        this.interceptTypeColumn = cursor.getColumnIndex("intercept_type");
    }

    public final String getPackageName() {
        return this.cursor.getString(this.packageNameColumn);
    }

    /**
     * NotificationInterceptor treats exactly 1 as intercept and any other stored value as no
     * intercept.
     */
    public final int getInterceptType() {return this.cursor.getInt(this.interceptTypeColumn);
    }


}
