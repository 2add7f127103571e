package com.alsato.boost.applock.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Table break_in_report: the photos taken at wrong unlock attempts.
 */
public final class BreakInAlertRecord {
    public final AppLockDbHelper dbHelper;

    public BreakInAlertRecord(Context context) {
        dbHelper = AppLockDbHelper.getInstance(context);
    }

    /**
     * The reports not seen yet (is_new = 1), newest first.
     */
    public List<AppLockRecord> getBreakInRecords() {
        List<AppLockRecord> records = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query("break_in_report", null, "is_new=?",
                new String[]{"1"}, null, null, "timestamp DESC");
        try (BreakInAlertCursor alerts = new BreakInAlertCursor(cursor)) {
            while (alerts.moveToNext()) {
                records.add(alerts.getRecord());
            }
        }
        return records;
    }

    public static final class AppLockRecord {
        public long id;
        public long timestamp;
        public String photoPath;
        public int lockingType;
        public String wronglyAttemptCode;
        public String packageName;
    }
}
