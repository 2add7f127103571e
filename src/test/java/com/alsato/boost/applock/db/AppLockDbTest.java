package com.alsato.boost.applock.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.alsato.boost.applock.model.AppEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The rules the lock list and the break-in screens rest on: a package is locked once, the
 * disguise flag is per package, and the after-unlock list holds only unseen reports, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockDbTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void lockedAppsAreUniqueAndCarryTheirDisguiseFlag() {
        LockedAppDao dao = new LockedAppDao(context);
        assertEquals(2, dao.addLockedApps(Arrays.asList("com.example.a", "com.example.b")));
        assertEquals(1, dao.addLockedApps(Arrays.asList("com.example.a", "com.example.c")));
        assertEquals(1, dao.updateDisguise(new AppEntry("com.example.b", true)));

        try (LockedAppCursorHolder cursor = new LockedAppCursorHolder(dao.queryAll())) {
            assertTrue(cursor.moveToFirst());
            StringBuilder seen = new StringBuilder();
            do {
                seen.append(cursor.getPackageName()).append(cursor.isDisguised() ? "+" : "-").append(' ');
            } while (cursor.moveToNext());
            assertEquals("com.example.a- com.example.b+ com.example.c- ", seen.toString());
        }
        assertEquals(1, dao.delete("com.example.a"));
        assertEquals(0, dao.delete("com.example.a"));
    }

    @Test
    public void onlyUnseenReportsAreListedNewestFirst() {
        BreakInAlertRecord records = new BreakInAlertRecord(context);
        insert(records, 1000L, "old.png", 1, "com.example.a");
        insert(records, 3000L, "new.png", 2, "com.example.b");
        insert(records, 2000L, "seen.png", 1, "com.example.c");
        ContentValues seen = new ContentValues();
        seen.put("is_new", 0);
        records.dbHelper.getWritableDatabase().update("break_in_report", seen, "photo_path=?", new String[]{"seen.png"});

        List<BreakInAlertRecord.AppLockRecord> list = records.getBreakInRecords();
        assertEquals(2, list.size());
        assertEquals("new.png", list.get(0).photoPath);
        assertEquals(2, list.get(0).lockingType);
        assertEquals("1234", list.get(0).wronglyAttemptCode);
        assertEquals("com.example.b", list.get(0).packageName);
        assertEquals(1000L, list.get(1).timestamp);
        assertFalse(new BreakInAlertCursor(null).moveToFirst());
    }

    private static void insert(BreakInAlertRecord records, long time, String photo, int type, String pkg) {
        ContentValues values = new ContentValues();
        values.put("timestamp", time);
        values.put("photo_path", photo);
        values.put("locking_type", type);
        values.put("wrongly_attempt_code", "1234");
        values.put("is_new", 1);
        values.put("package_name", pkg);
        records.dbHelper.getWritableDatabase().insert("break_in_report", null, values);
    }
}
