/*
 * Background task that hands each chosen recycle bin record to RecycleBinManager.deletePhoto, one
 * at a time, counting successes and failures. The listener is told the task id and item count at
 * the start, the running number of processed records after each step, and completion; the success
 * and failure counts themselves are not passed on.
 */
package com.alsato.boost.similarphoto.recyclebin.task;

import android.content.Context;

import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.similarphoto.finder.RecycleBinManager;
import com.alsato.boost.similarphoto.model.RecycledPhotoRecord;
import com.welvelix.common.task.RegisteredAsyncTask;

import java.util.Set;

/**
 * 异步任务：从回收站里彻底删除照片。
 */
public final class DeleteRecycledPhotosTask extends RegisteredAsyncTask {

    public DeleteListener listener;

    private RecycleBinManager recycleBin;
    private Set<RecycledPhotoRecord> items;
    private int successCount = 0;
    private int failCount = 0;

    @Override
    protected final void onProgressUpdate(Object[] values) {
        final Integer[] v = (Integer[]) values;
        if (listener != null) {
            listener.onProgress(v[0]);
        }
    }

    public DeleteRecycledPhotosTask(Context context, Set<RecycledPhotoRecord> items) {
        this.items = items;
        recycleBin = new RecycleBinManager(context);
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
        // 依次删除选中的图片
        if (!CollectionUtils.isEmpty(items)) {
            for (RecycledPhotoRecord record : items) {
                boolean success = recycleBin.deletePhoto(record);
                if (success) {
                    successCount++;
                } else {
                    failCount++;
                }
                // Progress is the number of records processed so far, successes plus failures;
                // with 5 records and one failed deletion the last value is still 5.
                publishProgress(new Integer[]{successCount + failCount});
            }
        }

        return null;
    }

    public interface DeleteListener {
        void onStart(String taskId, int photoCount);
        void onComplete();
        void onProgress(int progress);
    }
}
