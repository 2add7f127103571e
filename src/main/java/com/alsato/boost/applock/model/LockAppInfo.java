package com.alsato.boost.applock.model;

import com.alsato.boost.applock.db.BreakInAlertRecord.AppLockRecord;

/**
 * One break-in alert as the after-unlock list shows it: the app's name with the stored record.
 */
public final class LockAppInfo {
    public String appName;
    public String packageName;
    public String photoPath;
    public long timestamp;

    /**
     * The record must be non-null; its fields are copied as they stand.
     */
    public LockAppInfo(String appName, AppLockRecord breakInAlertRecord) {
        this.appName = appName;
        this.packageName = breakInAlertRecord.packageName;
        this.photoPath = breakInAlertRecord.photoPath;
        this.timestamp = breakInAlertRecord.timestamp;
    }

}
