/*
 * Manages recycle-bin entries: rows in "photo_recycle_bin" through the DAO's helper, and files
 * located by PhotoRecycleBin. getRecentDeletedPhotos reads rows deleted within the last 7 days and
 * groups them by whole days left (1 to 7). getExpiredPhotos returns rows deleted before that
 * window. deletePhoto removes the file first and then the row, while deleteRecord removes only the
 * row.
 */
package com.alsato.boost.similarphoto.finder;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.alsato.boost.common.PhotoRecycleBin;
import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.similarphoto.recyclebin.db.RecycleBinDao;
import com.alsato.boost.similarphoto.recyclebin.db.RecycleBinItemCursor;
import com.alsato.boost.similarphoto.model.DaysLeftGroup;
import com.alsato.boost.similarphoto.model.RecycledPhotoRecord;
import com.welvelix.common.ThLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecycleBinManager {
	public static final ThLogger LOG = ThLogger.forClass(RecycleBinManager.class);

	public Context mContext;
	public RecycleBinDao mDatabase;

	public RecycleBinManager(Context context) {
		// Keeps the application context so the manager does not hold onto the caller.
		mContext = context.getApplicationContext();
		mDatabase = new RecycleBinDao(mContext);
	}

	public final List<DaysLeftGroup> getRecentDeletedPhotos() {
		long now = System.currentTimeMillis();
		SparseArray<List<RecycledPhotoRecord>> groupMap = new SparseArray<>();
		int daysToRecycle = 7;
		// 查询最近7天内删除的记录
		long queryTime = System.currentTimeMillis();
		SQLiteDatabase db = mDatabase.dbHelper.getReadableDatabase();
		// The window is [now − 7 days, now) in milliseconds, since 604800000 = 7 × 86400000. Rows
		// whose deleted_time is later than now are excluded.
		Cursor rawCursor = db.query("photo_recycle_bin", null, "deleted_time >= ? AND deleted_time < ?",
				new String[]{String.valueOf(queryTime - 604800000L), String.valueOf(queryTime)}, null, null, null);
		try (RecycleBinItemCursor cursor = new RecycleBinItemCursor(rawCursor)) {
			if (cursor.moveToFirst()) {
				do {
					// 遍历所有文件记录
					RecycledPhotoRecord item = cursor.readItem();
					// Whole elapsed days are truncated. For example, a photo deleted 2.5 days ago
					// gives 7 − 2 = 5 days left. A row right at the 7-day boundary gives 0 and is
					// skipped.
					int daysLeft = daysToRecycle - (int) ((now - item.deletedTime) / 86400000L);
					if (daysLeft > 0) {
						List<RecycledPhotoRecord> list = groupMap.get(daysLeft);
						if (list == null) {
							list = new ArrayList<>();
							groupMap.put(daysLeft, list);
						}
						list.add(item);
					}
				} while (cursor.moveToNext());
			}
		}

		List<DaysLeftGroup> ret = new ArrayList<>();

		// Walks days left from 1 to 7, so groups come out with the soonest to expire first, and
		// empty days are omitted.
		for (int i = 1; i <= daysToRecycle; ++i) {
			List<RecycledPhotoRecord> children = groupMap.get(i);
			if (!CollectionUtils.isEmpty(children)) {
				ret.add(new DaysLeftGroup(i,children));
			}
		}
		return ret;
	}

	/**
	 * 删除回收站中的图片文件及其记录
	 */
	public boolean deletePhoto(RecycledPhotoRecord record) {
		File recycledFile = PhotoRecycleBin.getRecycleBinFile(mContext, record.uuid);
		// A missing file still lets the row be deleted. A failed file delete keeps the row, so the
		// record stays in the database.
		if (recycledFile.exists()) {
			if (recycledFile.delete()) {
				LOG.debug("Recycled photo file delete succeed");
				return deleteRecord(record);
			} else {
				LOG.error("Recycled photo file delete failed");
				return false;
			}
		} else {
			return deleteRecord(record);
		}
	}

	public final boolean deleteRecord(RecycledPhotoRecord record) {
		SQLiteDatabase db = mDatabase.dbHelper.getWritableDatabase();
		// Rows are matched by id; uuid and sourcePath are used only in the failure log.
		int rowsAffected = db.delete(
				"photo_recycle_bin",
				"_id = ?",
				new String[]{
						String.valueOf(record.id)
				});
		// Zero rows affected, for example when the row is already gone, returns false.
		if (rowsAffected > 0) {
			LOG.debug("Recycled photo record delete from db succeed");
			return true;
		} else {
			LOG.error("Recycled photo record delete from db failed, uuid: " + record.uuid + ", sourcePath: " + record.sourcePath);
			return false;
		}
	}

	public final List<RecycledPhotoRecord> getExpiredPhotos() {
		// 查询过期文件
		List<RecycledPhotoRecord> records = new ArrayList<>();
		// The cutoff equals the lower bound of the recent window, so a row counts as expired only
		// when it is strictly older than that bound.
		long expireTime = System.currentTimeMillis() - 604800000L;
		Cursor rawCursor = mDatabase.dbHelper.getReadableDatabase()
				.query("photo_recycle_bin", null, "deleted_time < ?", new String[]{String.valueOf(expireTime)}, null, null,
						null);
		try (RecycleBinItemCursor cursor = new RecycleBinItemCursor(rawCursor)) {
			if (cursor.moveToFirst()) {
				do {
					records.add(cursor.readItem());
				} while (cursor.moveToNext());
			}
		}

		return records;
	}

}
