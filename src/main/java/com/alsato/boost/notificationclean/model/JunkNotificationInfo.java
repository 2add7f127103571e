/*
 * Carries one stored junk notification row. Two instances are equal when their package name and
 * notification id match, whatever their title, text, time or bitmap fields hold.
 */
package com.alsato.boost.notificationclean.model;

import com.alsato.boost.common.model.DigestSource;

import java.security.MessageDigest;

/**
 * 垃圾通知 App 信息对象
 */
public final class JunkNotificationInfo implements DigestSource {
    public String packageName;
    public String title;
    public String description;
    public int notificationId;
    public long time;
    /**
     * Holds the have_bmp value. The insert in storeJunkNotification writes the bitmap width and
     * height only when this is 1.
     */
    public int haveBitmap;
    public int bitmapWidth;
    public int bitmapHeight;

    public JunkNotificationInfo(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public final String getPackageName() {
        return this.packageName;
    }

    @Override
    public final void updateDigest(MessageDigest messageDigest) {
        // Only the package name feeds the digest, so every notification from one app gives the
        // same digest input.
        messageDigest.update(this.packageName.getBytes(CHARSET));
    }


    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof JunkNotificationInfo)) {
            return false;
        } else {
            JunkNotificationInfo info = (JunkNotificationInfo) obj;
            if (!this.packageName.equals(info.packageName) || this.notificationId != info.notificationId) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares. For example, ids 1 and 2 from one
        // package differ by exactly 1 in hash.
        return 31 * this.packageName.hashCode() + this.notificationId;
    }
}
