package com.alsato.boost.applock.db;

import android.database.Cursor;

import com.welvelix.common.database.BaseCursor;

/**
 * Reads rows of locked_app.
 */
public final class LockedAppCursorHolder extends BaseCursor<String> implements AutoCloseable {

    public LockedAppCursorHolder(Cursor cursor) {
        super(cursor);
    }

    public String getPackageName() {
        return cursor.getString(cursor.getColumnIndexOrThrow("package_name"));
    }

    public boolean isDisguised() {
        return cursor.getInt(cursor.getColumnIndexOrThrow("disguised")) != 0;
    }
}
