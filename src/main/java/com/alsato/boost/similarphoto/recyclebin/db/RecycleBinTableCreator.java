/*
 * Defines the recycle bin table, one row per photo in the bin, keyed by its original path and the
 * UUID name of its file in the bin, plus an index on uuid.
 */
package com.alsato.boost.similarphoto.recyclebin.db;

import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.database.BaseDataHelper;

/**
 * 相似图片回收站数据库表结构。
 */
public final class RecycleBinTableCreator extends BaseDataHelper.BaseTable {

    private static final String TABLE_NAME = "photo_recycle_bin";

    /**
     * These names are shared with RecycleBinItemCursor, while MoveToRecycleBinTask writes the same
     * names as literal strings, so a rename here must be made there too.
     */
    static final class Columns {
        static final String SOURCE_PATH = "source_path";
        static final String UUID = "uuid";
        static final String DELETED_TIME = "deleted_time";
    }

    @Override
    public final void onCreateTable(SQLiteDatabase db) {
        final String columns = getColumns();
        final String sql = "CREATE TABLE IF NOT EXISTS `" + TABLE_NAME + "` (" +
                columns +
                ")";
        db.execSQL(sql);

        // Uuid Index
        final String idxSql = "CREATE INDEX IF NOT EXISTS photoRecycleBinUUIDIndex ON " + TABLE_NAME + " (" +
                Columns.UUID + ");";
        db.execSQL(idxSql);
    }

    /**
     * UNIQUE on source_path and uuid makes a second row for the same original path or the same bin
     * file fail to insert.
     */
    private static String getColumns() {
        return "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                Columns.SOURCE_PATH + " TEXT NOT NULL UNIQUE, " +
                Columns.UUID + " TEXT NOT NULL UNIQUE, " +
                Columns.DELETED_TIME + " INTEGER NOT NULL ";
    }

    @Override
    public final void onUpgradeTable(SQLiteDatabase db, int oldVersion) {
    }
}
