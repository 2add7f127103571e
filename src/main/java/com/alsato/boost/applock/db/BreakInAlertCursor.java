package com.alsato.boost.applock.db;

import android.database.Cursor;

import com.welvelix.common.database.BaseCursor;

/**
 * Reads rows of break_in_report; a null cursor is empty.
 */
public final class BreakInAlertCursor extends BaseCursor<BreakInAlertRecord.AppLockRecord> implements AutoCloseable {

    public BreakInAlertCursor(Cursor cursor) {
        super(cursor);
    }

    public Cursor getCursor() {
        return cursor;
    }

    public long getAlertId() {
        return getId();
    }

    public String getFilePath() {
        return cursor.getString(cursor.getColumnIndexOrThrow("photo_path"));
    }

    public long getTime() {
        return cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
    }

    public int getLockingType() {
        return cursor.getInt(cursor.getColumnIndexOrThrow("locking_type"));
    }

    public String getAttemptCode() {
        return cursor.getString(cursor.getColumnIndexOrThrow("wrongly_attempt_code"));
    }

    public String getPackageName() {
        return cursor.getString(cursor.getColumnIndexOrThrow("package_name"));
    }

    public BreakInAlertRecord.AppLockRecord getRecord() {
        BreakInAlertRecord.AppLockRecord record = new BreakInAlertRecord.AppLockRecord();
        record.id = getAlertId();
        record.timestamp = getTime();
        record.photoPath = getFilePath();
        record.lockingType = getLockingType();
        record.wronglyAttemptCode = getAttemptCode();
        record.packageName = getPackageName();
        return record;
    }
}
