package com.alsato.boost.applock.model;

import com.alsato.boost.applock.data.BreakInAlertRecord.AppLockRecord;

/**
 * Snapshot of a stored lock record, with the package name supplied separately.
 */
public final class LockAppInfo {
    public int flags;
    public boolean locked;
    public long lockTime;
    public long unlockTime;
    public String versionName;
    public String label;
    public String packageName;
    public String iconPath;

    /**
     * The record must be non-null; its fields are copied as they stand.
     */
    public LockAppInfo(String packageName, AppLockRecord breakInAlertRecord) {
        this.lockTime = breakInAlertRecord.lockTime;
        this.unlockTime = breakInAlertRecord.unlockTime;
        this.label = breakInAlertRecord.label;
        this.flags = breakInAlertRecord.flags;
        this.versionName = breakInAlertRecord.versionName;
        this.locked = breakInAlertRecord.locked;
        this.iconPath = breakInAlertRecord.iconPath;

        this.packageName = packageName;
    }

}
