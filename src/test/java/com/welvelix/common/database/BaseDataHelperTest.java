package com.welvelix.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseDataHelperTest {

    static final class NotesTable extends BaseDataHelper.BaseTable {
        @Override
        public void onCreateTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT)");
        }

        @Override
        public void onUpgradeTable(SQLiteDatabase db, int oldVersion) {
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE notes ADD COLUMN pinned INTEGER DEFAULT 0");
            }
        }
    }

    static final class NotesDb extends BaseDataHelper {
        NotesDb(Context context, int version) {
            super(context, "notes.db", version);
        }

        @Override
        protected void setupTables() {
            addListener(new NotesTable());
        }
    }

    static final class NoteCursor extends BaseCursor<String> {
        NoteCursor(Cursor cursor) {
            super(cursor);
        }

        String text() {
            return cursor.getString(cursor.getColumnIndexOrThrow("text"));
        }
    }

    @Test
    public void tablesAreCreatedUpgradedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        NotesDb v1 = new NotesDb(context, 1);
        ContentValues values = new ContentValues();
        values.put("text", "first");
        v1.getWritableDatabase().insert("notes", null, values);
        v1.close();

        NotesDb v2 = new NotesDb(context, 2);
        try (NoteCursor cursor = new NoteCursor(v2.getReadableDatabase().rawQuery("SELECT _id, text, pinned FROM notes", null))) {
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getId());
            assertEquals("first", cursor.text());
            assertFalse(cursor.moveToNext());
        }
        assertEquals(0, new NoteCursor(null).getCount());
    }

    @Test
    public void prefsKeepTypedValues() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper prefs = new PrefsHelper("test_prefs");
        assertTrue(prefs.putString(context, "s", "v"));
        assertTrue(prefs.putBoolean(context, "b", true));
        assertTrue(prefs.putLong(context, "l", 5L));
        assertTrue(prefs.putInt(context, "i", 6));
        assertEquals("v", prefs.getString(context, "s", null));
        assertTrue(prefs.getBoolean(context, "b", false));
        assertEquals(5L, prefs.getLong(context, "l", 0));
        assertEquals(6, prefs.getInt(context, "i", 0));
        assertEquals(9, prefs.getInt(context, "missing", 9));
    }
}
