/*
 * Reads rows of the notification_manage table through a wrapped cursor. It resolves each column's
 * index once in the constructor, so the per-row getters only read from the current row by a stored
 * index.
 */
package com.alsato.boost.notificationclean.db;

import android.database.Cursor;

import com.alsato.boost.notificationclean.model.JunkNotificationInfo;
import com.welvelix.common.database.BaseCursor;

public final class JunkNotificationCursor extends BaseCursor<JunkNotificationInfo> {

    private final int packageNameColumn;
    private final int titleColumn;
    private final int descriptionColumn;
    private final int notificationIdColumn;
    private final int haveBitmapColumn;
    private final int bitmapHeightColumn;
    private final int bitmapWidthColumn;
    private final int timeColumn;

    /**
     * Column names must match those created by NotificationManageSchema. Android's getColumnIndex
     * returns -1 for any name absent from the query's result set.
     */
    public JunkNotificationCursor(Cursor cursor) {
        super(cursor);
        this.packageNameColumn = cursor.getColumnIndex("pkg");
        this.titleColumn = cursor.getColumnIndex("title");
        this.descriptionColumn = cursor.getColumnIndex("des");
        this.notificationIdColumn = cursor.getColumnIndex("notification_id");
        this.haveBitmapColumn = cursor.getColumnIndex("have_bmp");
        this.bitmapHeightColumn = cursor.getColumnIndex("bmp_h");
        this.bitmapWidthColumn = cursor.getColumnIndex("bmp_w");
        this.timeColumn = cursor.getColumnIndex("time");
    }

    /**
     * Builds a new JunkNotificationInfo from the cursor's current row on each call. The caller
     * must first position the cursor, for example with moveToFirst.
     */
    public final JunkNotificationInfo getNotificationInfo() {
        JunkNotificationInfo info = new JunkNotificationInfo(getPackageName());
        info.notificationId = getNotificationId();
        info.description = this.cursor.getString(this.descriptionColumn);
        info.title = this.cursor.getString(this.titleColumn);
        info.time = this.cursor.getLong(this.timeColumn);
        // Holds the stored integer as is. Rows inserted by storeJunkNotification keep the column
        // default of 0 unless 1 was written.
        info.haveBitmap = this.cursor.getInt(this.haveBitmapColumn);
        info.bitmapWidth = this.cursor.getInt(this.bitmapWidthColumn);
        info.bitmapHeight =this.cursor.getInt(this.bitmapHeightColumn);

        return info;
    }

    public final String getPackageName() {
        return this.cursor.getString(this.packageNameColumn);
    }

    public final int getNotificationId() {
        return this.cursor.getInt(this.notificationIdColumn);
    }

}
