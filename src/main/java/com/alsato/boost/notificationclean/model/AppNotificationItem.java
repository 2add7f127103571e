/*
 * Holds one app's notification setting: package name, display label and priority. The sort key is
 * the label's encoded form when one exists, otherwise the raw label, otherwise the package name.
 * Equality and hashing use only the package name.
 */
package com.alsato.boost.notificationclean.model;

import android.text.TextUtils;

import com.alsato.boost.common.model.DigestSource;
import com.welvelix.common.encoding.EncodingUtils;

import java.security.MessageDigest;

/**
 * Per-app notification clean setting, ordered by priority (descending) and then by label.
 */
public final class AppNotificationItem implements DigestSource, Comparable {
    public String packageName;
    public String label;
    public int priority;
    /**
     * Set only by setLabel for a non-empty label. A later empty or null label leaves the previous
     * hash in place.
     */
    private String labelHash;

    public AppNotificationItem(String pkg) {
        this.packageName = pkg;
    }

    @Override
    public final String getPackageName() {
        return this.packageName;
    }

    public final void setLabel(String factor) {
        this.label = factor;
        if (!TextUtils.isEmpty(this.label)) {
            this.labelHash = EncodingUtils.encode(this.label);
        }
    }

    /**
     * For example, an item whose label was set to "" and was never given a hash sorts by "" rather
     * than by its package name.
     */
    private String getSortKey() {
        return this.labelHash != null ? this.labelHash : (this.label != null ? this.label : this.packageName);
    }

    @Override
    public int compareTo(Object another) {
        AppNotificationItem thisOne = this;
        AppNotificationItem anotherOne = (AppNotificationItem) another;
        // Negating puts the higher priority first. Comparing priority 2 with 1 gives 1, which is
        // negated to -1, so the priority 2 item sorts before the other.
        int priorityCompare = Integer.compare(thisOne.priority, anotherOne.priority);
        if (priorityCompare != 0) {
            priorityCompare = -priorityCompare;
        } else {
            priorityCompare = thisOne.getSortKey().compareTo(anotherOne.getSortKey());
        }

        return priorityCompare;
    }

    @Override
    public final void updateDigest(MessageDigest messageDigest) {
        // A null packageName adds nothing to the digest.
        if (this.packageName != null) {
            messageDigest.update(this.packageName.getBytes(CHARSET));
        }

    }

    @Override
    public int hashCode() {
        // Matches equals, which compares only packageName. Both methods throw NullPointerException
        // when this item's packageName is null.
        return this.packageName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AppNotificationItem)) {
            return false;
        } else {
            AppNotificationItem appEntry = (AppNotificationItem) obj;
            return this.packageName.equals(appEntry.packageName);
        }
    }
}
