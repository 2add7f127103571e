/*
 * Holds one installed app for the lock list: its package, whether it is locked, and a label
 * fetched lazily from the PackageManager. Sorting puts locked entries first, then orders by a key
 * that shifts from the package name to the label once loadLabel has succeeded.
 */
package com.alsato.boost.applock.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.welvelix.common.ThLogger;
import com.welvelix.common.encoding.EncodingUtils;

import java.util.Objects;

public class AppEntry implements Comparable {
    private static final ThLogger logger = ThLogger.forClass(AppEntry.class);

    /**
     * Stays -1 when the two-argument constructor is used.
     */
    public long installTime = -1L;
    public String packageName;

    /**
     * Set only when a non-empty label was loaded; when present it is the sort key in place of the
     * plain label.
     */
    private String encryptedLabel;

    private String label;

    public boolean isLocked;

    public AppEntry(String packageName, final boolean locked) {
        this.packageName = packageName;
        this.isLocked = locked;
    }

    public AppEntry(long installTime, String packageName, boolean locked) {
        this.installTime = installTime;
        this.packageName = packageName;
        this.isLocked = locked;
    }

    @Override
    public int compareTo(Object another) {
        // Locked items are always on the front
        AppEntry anotherAppEntry = (AppEntry) another;
        // Arguments are reversed so locked sorts first: this locked and the other not gives
        // compare(false, true) = -1.
        int r = Boolean.compare(anotherAppEntry.isLocked, isLocked);

        if (r == 0) {
            return getSortKey().compareTo(anotherAppEntry.getSortKey());
        }

        return r;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        final AppEntry appEntry = (AppEntry) other;
        // Lock state is part of identity, so the same package locked and unlocked are two distinct
        // entries, matching hashCode.
        return isLocked == appEntry.isLocked && Objects.equals(packageName, appEntry.packageName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, isLocked);
    }

    public final String getLabel(Context context) {
        loadLabel(context);
        return label;
    }

    private String getSortKey() {
        String sortKey;
        if (encryptedLabel != null) {
            sortKey = encryptedLabel;
        } else if (label != null) {
            sortKey = label;
        } else {
            sortKey = packageName;
        }

        return sortKey;
    }

    public final void loadLabel(Context context) {
        // Caches a found label, even an empty one; after a failed lookup label stays null and the
        // next call queries again.
        if (label != null) {
            return;
        }

        final PackageManager packageManager = context.getPackageManager();
        ApplicationInfo info;
        try {
            info = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            logger.error(e);
            return;
        }

        label = packageManager.getApplicationLabel(info).toString();

        if (!TextUtils.isEmpty(label)) {
            encryptedLabel = EncodingUtils.encode(label);
        }
    }
}
