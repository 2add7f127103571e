package com.alsato.boost.notificationclean.model;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Junk notifications grouped under one id with their bitmaps; both lists are kept as passed, not
 * copied.
 */
public final class NotificationGroupInfo {
    public int groupId;
    public List<JunkNotificationInfo> infos;
    public List<Bitmap> bitmaps;

    public NotificationGroupInfo(int group, List<JunkNotificationInfo> _info, List<Bitmap> _bitmaps) {
        this.groupId = group;
        this.infos = _info;
        this.bitmaps = _bitmaps;
    }

}
