package com.alsato.boost.notificationclean.model;

import android.graphics.Bitmap;

import java.util.List;

/**
 * The junk notification summary: the total count, the newest notifications and their app icons;
 * both lists are kept as passed, not copied.
 */
public final class NotificationGroupInfo {
    public int count;
    public List<JunkNotificationInfo> notifications;
    public List<Bitmap> icons;

    public NotificationGroupInfo(int count, List<JunkNotificationInfo> _info, List<Bitmap> _bitmaps) {
        this.count = count;
        this.notifications = _info;
        this.icons = _bitmaps;
    }

}
