package com.alsato.boost.similarphoto.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.common.PhotoRecycleBin;
import com.alsato.boost.similarphoto.Photos;
import com.alsato.boost.similarphoto.model.RecycledPhotoRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CleanPhotoRecycleBinJobIntentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void queuedAtStartItDeletesPhotosKeptMoreThanSevenDays() throws Exception {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(scheduler.getPendingJob(180910));

        long now = System.currentTimeMillis();
        RecycledPhotoRecord expired = Photos.recycled(app, "expired.jpg", now - 7 * 86_400_000L - 60_000);
        RecycledPhotoRecord kept = Photos.recycled(app, "kept.jpg", now - 6 * 86_400_000L);

        Robolectric.buildService(CleanPhotoRecycleBinJobIntentService.class).create().get()
                .onHandleWork(new Intent(app, CleanPhotoRecycleBinJobIntentService.class));

        assertFalse(PhotoRecycleBin.getRecycleBinFile(app, expired.uuid).exists());
        assertTrue(PhotoRecycleBin.getRecycleBinFile(app, kept.uuid).exists());
        assertEquals(1, Photos.binRows(app));
    }
}
