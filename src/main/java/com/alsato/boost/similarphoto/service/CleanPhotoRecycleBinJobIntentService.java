/*
 * Runs as a queued background job that removes expired photos from the recycle bin. Each run asks
 * RecycleBinManager for the expired records and deletes them one by one, logging each outcome.
 */
package com.alsato.boost.similarphoto.service;

import android.content.Context;
import android.content.Intent;
import androidx.core.app.JobIntentService;

import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.similarphoto.finder.RecycleBinManager;
import com.alsato.boost.similarphoto.model.RecycledPhotoRecord;
import com.welvelix.common.ThLogger;

import java.util.List;

/**
 * 清理回收站的照片
 */
public class CleanPhotoRecycleBinJobIntentService extends JobIntentService {

    private static final ThLogger log = ThLogger.forClass(CleanPhotoRecycleBinJobIntentService.class);
    private RecycleBinManager recycleBinManager;

    /**
     * Queues a pass over the recycle bin. 180910 is this job's id; every enqueue of the class
     * uses it.
     */
    public static void enqueueWork(Context context) {
        enqueueWork(context, CleanPhotoRecycleBinJobIntentService.class, 180910,
                new Intent(context, CleanPhotoRecycleBinJobIntentService.class));
    }

    @Override
    protected final void onHandleWork(Intent intent) {
        // The manager is built on first use and then reused by later work items handled by the
        // same service instance.
        if (recycleBinManager == null) {
            recycleBinManager = new RecycleBinManager(this);
        }

        // A null or empty result leaves the job with nothing to do.
        List<RecycledPhotoRecord> expiredPhotos = recycleBinManager.getExpiredPhotos();
        if (!CollectionUtils.isEmpty(expiredPhotos)) {
            for (RecycledPhotoRecord photoRecord : expiredPhotos) {
                // A failed deletion is only logged; the loop continues with the remaining records.
                if (recycleBinManager.deletePhoto(photoRecord)) {
                    log.debug("Delete photo succeed, " + photoRecord.toString());
                } else {
                    log.error("Delete photo failed, " + photoRecord.toString());
                }
            }
        }
    }
}
