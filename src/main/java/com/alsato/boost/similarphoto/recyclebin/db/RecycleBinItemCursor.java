/*
 * Wraps a query cursor over the recycle bin table and turns its current row into a
 * RecycledPhotoRecord, resolving each column's position once when constructed.
 */
package com.alsato.boost.similarphoto.recyclebin.db;

import android.database.Cursor;

import com.alsato.boost.similarphoto.model.RecycledPhotoRecord;
import com.welvelix.common.database.BaseCursor;

/**
 * 相似图片回收站cursor转实体操作类。
 */
public final class RecycleBinItemCursor extends BaseCursor<RecycledPhotoRecord> {
    private int sourcePathIndex;
    private int uuidIndex;
    private int deletedTimeIndex;

    /**
     * Column positions are looked up by name here, so the query behind this cursor must select
     * source_path, uuid and deleted_time.
     */
    public RecycleBinItemCursor(Cursor cursor) {
        super(cursor);
        this.sourcePathIndex = cursor.getColumnIndex(RecycleBinTableCreator.Columns.SOURCE_PATH);
        this.uuidIndex = cursor.getColumnIndex(RecycleBinTableCreator.Columns.UUID);
        this.deletedTimeIndex = cursor.getColumnIndex(RecycleBinTableCreator.Columns.DELETED_TIME);
    }

    /**
     * Reads whichever row the cursor is positioned on; moving the cursor is left to the caller.
     */
    public final RecycledPhotoRecord readItem() {
        RecycledPhotoRecord item = new RecycledPhotoRecord();
        item.id = this.getId();
        item.sourcePath = this.cursor.getString(this.sourcePathIndex);
        item.uuid = this.cursor.getString(this.uuidIndex);
        item.deletedTime = this.cursor.getLong(this.deletedTimeIndex);
        return item;
    }
}
