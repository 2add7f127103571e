/*
 * Counts the rows of the jp table with a single COUNT(*) query and returns that count as a long.
 */
package com.alsato.boost.junkclean.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class DatabaseItemCounter {

    public static long countItems(SQLiteDatabase database) {
        long countItems = 0;
        String[] columnsToReturn = {"COUNT(*) AS item_count"};
        try (Cursor cursor = database.query("jp", columnsToReturn, null, null, null, null, null)) {
            // A null cursor or an empty result leaves the count at 0.
            if (cursor != null && cursor.moveToFirst()) {
                countItems = cursor.getInt(cursor.getColumnIndex("item_count"));
            }
        }
        return countItems;
    }
}
