package com.alsato.boost.common.db;

import android.content.Context;

import com.welvelix.common.database.BaseDataHelper;

/**
 * Base of the table managers: holds the shared database helper that the manager's table lives in.
 */
public abstract class BaseDatabaseHelper {

    public final BaseDataHelper dbHelper;

    protected BaseDatabaseHelper(Context context, BaseDataHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
}
