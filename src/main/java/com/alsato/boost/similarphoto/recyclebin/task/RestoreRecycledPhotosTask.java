/*
 * Moves recycled photos back from the recycle bin folder to their original paths, one record at a
 * time, and removes the matching table rows. Each record's bin file is found by its uuid; a file
 * moved back counts as a success and its path is queued for media scanning in batches, while a
 * failed move or a missing file counts as a failure. The listener gets the task id and item count
 * at the start, the processed total after each record, and completion.
 */
package com.alsato.boost.similarphoto.recyclebin.task;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.common.MediaScanHelper;
import com.alsato.boost.common.PhotoRecycleBin;
import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.similarphoto.finder.RecycleBinManager;
import com.alsato.boost.similarphoto.model.RecycledPhotoRecord;
import com.welvelix.common.task.RegisteredAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 异步任务：将回收站中的照片恢复。
 */
public final class RestoreRecycledPhotosTask extends RegisteredAsyncTask {

    public RestoreListener listener;

    private RecycleBinManager recycleBin;
    // 要恢复的回收站照片
    private Set<RecycledPhotoRecord> items;
    // 进度
    private int successCount = 0;
    private int failCount = 0;

    @SuppressLint("StaticFieldLeak")
    private Context appContext;

    @Override
    protected final void onProgressUpdate(Object[] values) {
        final Integer[] v = (Integer[]) values;
        if (listener != null) {
            listener.onProgress(v[0]);
        }
    }

    public RestoreRecycledPhotosTask(Context context, Set<RecycledPhotoRecord> items) {
        this.items = items;
        recycleBin = new RecycleBinManager(context);
        appContext = context.getApplicationContext();
    }

    @Override
    protected final void onPrepare() {
        if (listener != null) {
            listener.onStart(taskId, items.size());
        }
    }

    @Override
    protected final void onResult(Object result) {
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    protected final Object runTask() {
        // An empty set does nothing, so neither progress nor a media scan is produced.
        if (!CollectionUtils.isEmpty(items)) {
            List<String> notifyFiles = new ArrayList<>(100);

            // 依次恢复选中的图片
            for (RecycledPhotoRecord record : items) {
                boolean success;
                File file = PhotoRecycleBin.getRecycleBinFile(recycleBin.mContext, record.uuid);
                if (file.exists()) {
                    // renameTo returns false rather than throwing when it cannot move the file;
                    // the row is then kept, so a later restore can try the same record again.
                    if (file.renameTo(new File(record.sourcePath))) {
                        RecycleBinManager.LOG.info("Succeed to restore recycled photo, sourcePath: "
                                + record.sourcePath);
                        // The row is deleted only after the file is back, so a failed move never
                        // loses the link between uuid and source_path.
                        recycleBin.deleteRecord(record);
                        success = true;
                    } else {
                        RecycleBinManager.LOG.error("Fail to restore recycled photo, "
                                + file.getAbsolutePath() + " -> " + record.sourcePath);
                        success = false;
                    }
                } else {
                    // 文件已不存在，只删除记录
                    RecycleBinManager.LOG.error("Photo file do not exist, path: "
                            + file.getAbsolutePath() + ", uuid: " + record.uuid);
                    // With no file left in the bin the row points at nothing, so it is dropped,
                    // yet the record still counts as a failure.
                    recycleBin.deleteRecord(record);
                    success = false;
                }
                if (success) {
                    successCount++;
                    notifyFiles.add(record.sourcePath);
                    // Restored paths go to the media scanner in batches of 100, the capacity the
                    // list was created with; whatever remains is flushed after the loop.
                    if (notifyFiles.size() >= 100) {
                        // 通知媒体库
                        // media scan
                        int length = notifyFiles.size();
                        MediaScanHelper.scanFiles(appContext, notifyFiles.toArray(new String[length]));
                        notifyFiles.clear();
                    }
                } else {
                    failCount++;
                }
                // Progress counts processed records of both outcomes.
                publishProgress(new Integer[]{successCount + failCount});
            }

            if (!notifyFiles.isEmpty()) {
                // 通知媒体库
                // media scan
                int length = notifyFiles.size();
                MediaScanHelper.scanFiles(appContext, notifyFiles.toArray(new String[length]));
                notifyFiles.clear();
            }
        }

        return null;
    }

    // 恢复照片开始，恢复照片结束（Activity收到后将item移除），进度更新回调给listen
    public interface RestoreListener {
        void onStart(String taskId, int photoCount);
        void onComplete();
        void onProgress(int progress);
    }
}
