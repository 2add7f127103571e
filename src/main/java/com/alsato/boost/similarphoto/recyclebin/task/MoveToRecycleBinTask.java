/*
 * Moves chosen photos into the recycle bin folder under random UUID names, records each move in
 * the recycle bin table, and rebuilds the similar-photo groups without them. runTask counts
 * successes and failures, batches media scans for moved paths, drops groups left with fewer than
 * two photos and sums the sizes of what remains; onComplete receives those groups, the total size
 * and both counts.
 */
package com.alsato.boost.similarphoto.recyclebin.task;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;

import com.alsato.boost.common.MediaScanHelper;
import com.alsato.boost.common.PhotoRecycleBin;
import com.alsato.boost.common.db.BaseDatabaseHelper;
import com.alsato.boost.similarphoto.finder.RecycleBinManager;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.PhotoItem;
import com.alsato.boost.similarphoto.model.RecycledPhotoRecord;
import com.welvelix.common.task.RegisteredAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 异步任务：将指定照片移动到相似照片专用的回收站进行删除。
 */
public final class MoveToRecycleBinTask extends RegisteredAsyncTask {

    public MoveListener listener;
    // 相似的图片组
    private List<PhotoGroup> groups;
    private RecycleBinManager recycleBin;
    // 移动成功和失败的数量
    private int successCount = 0;
    private int failCount = 0;
    // Move后的总大小
    private long totalSize = 0;
    // 要移动的图片
    private Set<PhotoItem> photos;

    @SuppressLint("StaticFieldLeak")
    private Context appContext;
    private List<PhotoGroup> sourceGroups;

    @Override
    protected final void onProgressUpdate(Object[] values) {
        final Integer[] v = (Integer[]) values;
        if (listener != null) {
            listener.onProgress(v[0]);
        }
    }

    public MoveToRecycleBinTask(Context context, List<PhotoGroup> sourceGroups, Set<PhotoItem> photoSet) {
        this.sourceGroups = sourceGroups;
        // Copying into a HashSet makes duplicate photos count once, and later changes to the
        // caller's set do not reach the task.
        photos = new HashSet<PhotoItem>(photoSet);
        recycleBin = new RecycleBinManager(context);
        appContext = context.getApplicationContext();

    }

    @Override
    protected final void onPrepare() {
        if (listener != null) {
            listener.onStart(taskId, photos.size());
        }
    }

    @Override
    protected final void onResult(Object result) {
        if (listener != null) {
            listener.onComplete(groups, totalSize, successCount, failCount);
        }
    }

    @Override
    protected final Object runTask() {

        // Groups are edited on the list returned by PhotoGroup.copyGroups rather than on
        // sourceGroups, and this list is what onComplete receives.
        groups = PhotoGroup.copyGroups(sourceGroups);

        List<String> notifyFiles = new ArrayList<>();
        // 依次移动选中的图片
        for (PhotoItem p : photos) {
            boolean success;
            String path = p.file.getAbsolutePath();
            File file = new File(path);
            if (!file.exists()) {
                RecycleBinManager.LOG.error("File does not exist, path: " + path);
                success = false;
            } else {
                // 回收站中的文件以随机UUID命名
                String uuid = UUID.randomUUID().toString();
                // The file in the bin keeps no original name or extension; only the uuid links it
                // back to its source_path row.
                File recycledFile = new File(PhotoRecycleBin.getRecycleBinDir(recycleBin.mContext), uuid);
                // renameTo returns false instead of throwing when the move cannot be done; that
                // counts as a failure and the file stays where it was.
                if (file.renameTo(recycledFile)) {
                    RecycledPhotoRecord record = new RecycledPhotoRecord();
                    record.sourcePath = path;
                    record.uuid = uuid;
                    record.deletedTime = System.currentTimeMillis();
                    BaseDatabaseHelper dao = recycleBin.mDatabase;
                    ContentValues values = new ContentValues();
                    // Keys and table name must match RecycleBinTableCreator; insert returns -1 on
                    // error, such as a duplicate source_path or uuid under the UNIQUE constraints,
                    // which fails the check.
                    values.put("source_path", record.sourcePath);
                    values.put("uuid", record.uuid);
                    values.put("deleted_time", Long.valueOf(record.deletedTime));
                    success = dao.dbHelper.getWritableDatabase().insert("photo_recycle_bin", null, values) > 0L;
                    if (!success) {
                        RecycleBinManager.LOG.error("Fail to insert record to db, " + record);
                    }
                } else {
                    RecycleBinManager.LOG.error("Fail to move file, " + path + " -> "
                            + recycledFile.getAbsolutePath());
                    success = false;
                }
            }
            if (success) {
                successCount++;
                notifyFiles.add(path);
                // Moved paths go to the media scanner in batches of 100: 250 moved photos give
                // scans of 100 and 100 here, then 50 after the loop.
                if (notifyFiles.size() >= 100) {
                    // media scanner
                    int length = notifyFiles.size();
                    MediaScanHelper.scanFiles(appContext, notifyFiles.toArray(new String[length]));
                    notifyFiles.clear();
                }
            } else {
                failCount++;
            }

            // 从各组中去掉
            for (PhotoGroup g : groups) {
                // A photo leaves a group only when no file remains at its path, which covers both
                // a successful move and a file that was already missing; it is taken from the
                // first group holding it and from that group's selection.
                if (!file.exists() && g.photos.remove(p)) {
                    g.selectedPhotos.remove(p);
                    break;
                }
            }

            publishProgress(new Integer[]{successCount + failCount});
        }
        if (!notifyFiles.isEmpty()) {
            // media scanner
            int length = notifyFiles.size();
            MediaScanHelper.scanFiles(appContext, notifyFiles.toArray(new String[length]));
            notifyFiles.clear();
        }

        // 去掉不足2张的组
        for (Iterator<PhotoGroup> iter = groups.iterator(); iter.hasNext(); ) {
            PhotoGroup g = iter.next();
            if (g.photos.size() < 2) {
                iter.remove();
            }
        }

        // 求总大小
        for (PhotoGroup g : groups) {
            for (PhotoItem item : g.photos) {
                totalSize += item.size;
            }
        }

        return null;
    }

    // 移动开始、移动完成和进度更新对listen进行回调
    public interface MoveListener {
        void onStart(String taskId, int photoCount);
        void onComplete(List<PhotoGroup> groups, long totalSize, int successCount, int failCount);
        void onProgress(int progress);
    }
}
