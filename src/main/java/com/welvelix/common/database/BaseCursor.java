/*
 * Wraps a possibly null Cursor for typed subclasses. A null cursor reads as empty: count and
 * position are 0, moves return false and close does nothing.
 */
package com.welvelix.common.database;

import android.database.Cursor;

import java.io.Closeable;

public abstract class BaseCursor<T> implements Closeable {
    protected Cursor cursor;

    public BaseCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public final int getCount() {
        if (cursor == null) {
            return 0;
        }
        return cursor.getCount();
    }

    public final int getPosition() {
        if (cursor == null) {
            return 0;
        }
        return cursor.getPosition();
    }

    @Override
    public void close() {
        if (cursor == null) {
            return;
        }
        cursor.close();
    }

    public final long getId() {
        // Unlike the other methods there is no null check, so the cursor must be non-null. The
        // row's "_id" is read as a long, and a missing column throws IllegalArgumentException.
        int colIndex = cursor.getColumnIndex("_id");
        if (colIndex < 0) {
            throw new IllegalArgumentException("No Column:_id");
        }
        long res = cursor.getLong(colIndex);
        return res;
    }

    public final boolean moveToPosition(int position) {
        return cursor != null && cursor.moveToPosition(position);
    }

    public final boolean moveToNext() {
        return cursor != null && cursor.moveToNext();
    }

    public final boolean moveToFirst() {
        return cursor != null && cursor.moveToFirst();
    }

}
