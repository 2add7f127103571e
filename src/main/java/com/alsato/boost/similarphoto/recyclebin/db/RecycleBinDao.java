/*
 * Data-access entry point for the similar-photo recycle bin; every instance wraps the one shared
 * RecycleBinDatabase obtained for the given context.
 */
package com.alsato.boost.similarphoto.recyclebin.db;

import android.content.Context;

import com.alsato.boost.common.db.BaseDatabaseHelper;
import com.welvelix.common.ThLogger;

/**
 * 相似图片回收站的数据库操作类。
 */
public class RecycleBinDao extends BaseDatabaseHelper {
    @SuppressWarnings("unused")
    private static final ThLogger log = ThLogger.forClass(RecycleBinDao.class);

    public RecycleBinDao(Context context) {
        super(context, RecycleBinDatabase.getInstance(context));
    }

}
