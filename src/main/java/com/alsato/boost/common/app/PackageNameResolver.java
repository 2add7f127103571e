package com.alsato.boost.common.app;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alsato.boost.appmanager.model.AppEntry;
import com.welvelix.common.ThLogger;
import com.welvelix.common.database.BaseDataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache of package name to app name, in the table package_to_name, so that an app's name is still
 * known after the app is removed.
 */
public class PackageNameResolver {
    private static final ThLogger logger = ThLogger.forClass(PackageNameResolver.class);

    public final BaseDataHelper dbHelper;
    private final Context context;

    public PackageNameResolver(Context context) {
        this.context = context.getApplicationContext();
        this.dbHelper = PackageNameDbHelper.getInstance(this.context);
    }

    /**
     * The cached name, else the installed app's label (which is then cached), else "".
     */
    public String resolve(String packageName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor cursor = db.query("package_to_name", new String[]{"app_name"}, "package_name = ?",
                new String[]{packageName}, null, null, null)) {
            if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                return cursor.getString(0);
            }
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            String label = String.valueOf(pm.getApplicationLabel(appInfo));
            saveAppName(packageName, label);
            return label;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public Map<String, String> getCachedNames() {
        Map<String, String> names = new HashMap<>();
        try (Cursor cursor = dbHelper.getReadableDatabase().query("package_to_name",
                new String[]{"package_name", "app_name"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                names.put(cursor.getString(0), cursor.getString(1));
            }
        }
        return names;
    }

    public List<String> getPackageNames() {
        List<String> packageNames = new ArrayList<>();
        try (Cursor cursor = dbHelper.getReadableDatabase().query("package_to_name",
                new String[]{"package_name"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                packageNames.add(cursor.getString(0));
            }
        }
        return packageNames;
    }

    public boolean updateAppName(String appName, String packageName) {
        ContentValues values = new ContentValues();
        values.put("app_name", appName);
        return dbHelper.getWritableDatabase().update("package_to_name", values, "package_name = ?",
                new String[]{packageName}) > 0;
    }

    /**
     * Inserts or replaces every app's name in one transaction; false when any row fails.
     */
    public boolean saveAppNames(List<AppEntry> apps) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (AppEntry app : apps) {
                if (!saveAppName(db, app.packageName, app.name)) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    private boolean saveAppName(String packageName, String appName) {
        return saveAppName(dbHelper.getWritableDatabase(), packageName, appName);
    }

    private static boolean saveAppName(SQLiteDatabase db, String packageName, String appName) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("app_name", appName);
        long id = db.insertWithOnConflict("package_to_name", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id < 0) {
            logger.error("Fail to save app name of " + packageName);
        }
        return id >= 0;
    }

    /**
     * The database "package_name.db" with its one table.
     */
    private static final class PackageNameDbHelper extends BaseDataHelper {
        private static PackageNameDbHelper instance;
        private final Context context;

        /**
         * One helper, so one connection, for the application.
         */
        static synchronized PackageNameDbHelper getInstance(Context context) {
            if (instance == null || instance.context != context) {
                instance = new PackageNameDbHelper(context);
            }
            return instance;
        }

        private PackageNameDbHelper(Context context) {
            super(context, "package_name.db", 1);
            this.context = context;
        }

        @Override
        protected void setupTables() {
            addListener(new BaseTable() {
                @Override
                public void onCreateTable(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS package_to_name (package_name TEXT PRIMARY KEY NOT NULL, app_name TEXT)");
                }

                @Override
                public void onUpgradeTable(SQLiteDatabase db, int oldVersion) {
                }
            });
        }
    }
}
