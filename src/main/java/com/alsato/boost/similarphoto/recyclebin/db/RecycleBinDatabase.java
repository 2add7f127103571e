/*
 * Process-wide helper for the recycle bin database file similar_photo.db at schema version 1, with
 * the recycle bin table registered in setupTables.
 */
package com.alsato.boost.similarphoto.recyclebin.db;

import android.content.Context;

import com.welvelix.common.database.BaseDataHelper;

/**
 * 相似图片回收站数据库。
 */
public class RecycleBinDatabase extends BaseDataHelper {

    private static volatile RecycleBinDatabase instance;

    /**
     * Double-checked locking on the volatile field; only the first caller's context builds the
     * instance, and contexts passed later are ignored.
     */
    public static RecycleBinDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (RecycleBinDatabase.class) {
                if (instance == null) {
                    instance = new RecycleBinDatabase(context, "similar_photo.db");
                }
            }
        }

        return instance;
    }

    private RecycleBinDatabase(Context context, String name) {
        super(context, name, 1);
    }

    @Override
    protected final void setupTables() {
        addListener(new RecycleBinTableCreator());
    }
}
