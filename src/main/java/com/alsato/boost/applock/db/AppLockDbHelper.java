package com.alsato.boost.applock.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.database.BaseDataHelper;

/**
 * The app lock's database: the locked apps and the break-in reports.
 */
public final class AppLockDbHelper extends BaseDataHelper {

    @SuppressLint("StaticFieldLeak")
    private static volatile AppLockDbHelper sInstance;

    private AppLockDbHelper(Context context) {
        super(context, "app_lock.db", 1);
    }

    public static AppLockDbHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppLockDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new AppLockDbHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    @Override
    protected void setupTables() {
        addListener(new BaseTable() {
            @Override
            public void onCreateTable(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS locked_app (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "package_name TEXT NOT NULL UNIQUE, disguised INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE IF NOT EXISTS break_in_report (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "timestamp INTEGER NOT NULL, photo_path TEXT, locking_type INTEGER, "
                        + "wrongly_attempt_code TEXT, is_new INTEGER NOT NULL DEFAULT 1, package_name TEXT)");
            }

            @Override
            public void onUpgradeTable(SQLiteDatabase db, int oldVersion) {
            }
        });
    }
}
