/*
 * Runs an update download as JobIntentService work and applies the update when the download
 * completes. start checks the update mode and enqueues an intent carrying the UpdateInfo.
 * onHandleWork builds a DownloadManager task from that UpdateInfo, then blocks on a latch that the
 * listener releases on completion, cancellation or error, so the work does not end while the
 * download is still running.
 */
package com.welvelix.common.appupdate;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.welvelix.common.ThLogger;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DownloadBackgroundService4Update extends JobIntentService {

    private static final ThLogger LOG = ThLogger.getLogger(ThLogger.decodeString("2300180A330817033C0A16290E15025B3A143B060202"));

    public DownloadBackgroundService4Update() {
    }

    public static void start(Context context, UpdateController.UpdateInfo versionInfo) {
        // Only DownloadBackground mode is accepted; any other mode logs and enqueues nothing.
        if (versionInfo.updateMode != UpdateController.UpdateMode.DownloadBackground) {
            LOG.error("UpdateMode must be DownloadBackground");
            return;
        }

        Intent intent = new Intent(context, DownloadBackgroundService4Update.class);
        intent.putExtra("version_info", versionInfo);
        // JobIntentService expects one job ID per service class, so every call passes the same
        // value.
        enqueueWork(context, DownloadBackgroundService4Update.class, 2018112210, intent);
    }

    private UpdateController.UpdateInfo versionInfo;
    private DownloadManager downloader;
    private CountDownLatch completionLatch;

    /**
     * Each of the final callbacks (complete, cancelled, error) counts the latch down once;
     * progress callbacks only log.
     */
    private DownloadManager.EmptyDownloadListener listener = new DownloadManager.EmptyDownloadListener() {

        @Override
        public final void onComplete() {
            LOG.info("Download for update complete");
            UpdateController.getInstance().applyUpdate(DownloadBackgroundService4Update.this, versionInfo);
            completionLatch.countDown();
        }

        @Override
        public final void onProgress(long totalBytes, long downloadedBytes) {
            LOG.info("Download for update progress update, " + downloadedBytes + "/" + totalBytes);
        }

        @Override
        public final void onCancelled(DownloadManager.DownloadTask task) {
            LOG.info("Download for update cancelled, url: " + task.url);
            UpdateController.getInstance().onDownloadStopped(versionInfo);
            completionLatch.countDown();
        }

        @Override
        public final void onError(DownloadManager.DownloadTask task, int errCode) {
            LOG.error("Download for update failed, errorCode=" + errCode);

            // The partly written target file is removed before the abort is reported.
            File file = new File(task.targetPath);
            if (file.exists() && !file.delete()) {
                LOG.error("Fail to delete the error file.");
            }

            UpdateController.getInstance().onDownloadAborted(versionInfo);
            completionLatch.countDown();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        downloader = new DownloadManager();
        downloader.listener = listener;
    }

    @Override
    protected final void onHandleWork(@NonNull Intent intent) {
        versionInfo = intent.getParcelableExtra("version_info");
        if (versionInfo == null) {
            LOG.debug("Can not getParcelableExtra: version_info");
            return;
        }

        // The task ID is the download URL's hash code, and tasks left from earlier work are
        // cancelled so that only this download runs.
        DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(versionInfo.downloadUrl.hashCode(),
                versionInfo.downloadUrl, versionInfo.downloadedFilePath, versionInfo.md5);
        if (downloader.hasTasks()) {
            downloader.cancelAll();
        }
        // The latch is created before the task is added, so a callback that fires quickly already
        // finds it. The wait gives up after 10 minutes, and the work then ends whatever state the
        // download is in.
        completionLatch = new CountDownLatch(1);
        downloader.addTask(task);
        try {
            completionLatch.await(10, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            LOG.error(e);
        }
    }
}
