/*
 * Runs an update download as a foreground service with a progress notification, then applies the
 * update. start checks the update mode and launches the service through startForegroundService.
 * onStartCommand reads the UpdateInfo, creates a silent update channel on Android O and later,
 * posts the foreground notification and queues the download. The listener refreshes that same
 * notification as bytes arrive and stops the service after completion or an error.
 */
package com.welvelix.common.appupdate;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.welvelix.common.ThLogger;

import dcmobile.welvelix.launcher.R;

import java.io.File;

public class DownloadForegroundService4Update extends Service {

    private static final ThLogger LOG = ThLogger.getLogger(ThLogger.decodeString("2300180A330817033C0A16290E15025B3A143B060202"));

    public DownloadForegroundService4Update() {
    }

    public static void start(Context context, UpdateController.UpdateInfo versionInfo) {
        if (versionInfo.updateMode != UpdateController.UpdateMode.DownloadForeground) {
            LOG.error("UpdateMode must be DownloadForeground");
            return;
        }

        Intent intent = new Intent(context, DownloadForegroundService4Update.class);
        intent.putExtra("version_info", versionInfo);
        ContextCompat.startForegroundService(context, intent);
    }

    private UpdateController.UpdateInfo versionInfo;
    private NotificationCompat.Builder notificationBuilder;
    private DownloadManager downloader;

    private DownloadManager.EmptyDownloadListener listener = new DownloadManager.EmptyDownloadListener() {

        @Override
        public final void onComplete() {
            LOG.info("Download for update complete");
            UpdateController.getInstance().applyUpdate(DownloadForegroundService4Update.this, versionInfo);
            stopSelf();
        }

        @Override
        public final void onProgress(long totalBytes, long downloadedBytes) {
            LOG.info("Download for update progress update, " + downloadedBytes + "/" + totalBytes);
            if (notificationBuilder != null) {

                // The percentage is downloaded bytes over total bytes, scaled to 0–100; for
                // example, 50 of 200 bytes gives 25.
                notificationBuilder.setProgress(100, (int) (downloadedBytes * 100.0 / totalBytes), false);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // Reusing the foreground notification's ID replaces that notification in
                    // place, and setOnlyAlertOnce keeps each refresh from alerting again.
                    notificationManager.notify(2016030701, notificationBuilder.build());
                }
            }
        }

        @Override
        public final void onCancelled(DownloadManager.DownloadTask task) {
            LOG.info("Download for update cancelled, url: " + task.url);
            UpdateController.getInstance().onDownloadStopped(versionInfo);
        }

        @Override
        public final void onError(DownloadManager.DownloadTask task, int errCode) {
            LOG.error("Download for update failed, errorCode=" + errCode);
            // The partly written target file is removed before the abort is reported and the
            // service stops.
            File file = new File(task.targetPath);
            if (file.exists() && !file.delete()) {
                LOG.error("Fail to delete the error file.");
            }

            UpdateController.getInstance().onDownloadAborted(versionInfo);
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloader = new DownloadManager();
        downloader.listener = listener;
    }

    @Override
    public void onDestroy() {
        // Passing true removes the ongoing notification along with the foreground state.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no UpdateInfo, so nothing is started.
        if (intent == null) {
            LOG.debug("intent is null");
            return START_NOT_STICKY;
        }

        versionInfo = intent.getParcelableExtra("version_info");
        if (versionInfo == null) {
            LOG.debug("Can not getParcelableExtra: version_info");
            return START_NOT_STICKY;
        }

        // From Android O a notification must belong to a channel. The update channel gets no sound
        // and no vibration, and creating it again on later starts does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel channel = new NotificationChannel(
                        "update",
                        getString(R.string.update),
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setSound(null, null);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
        }

        UpdateController.UpdateStatus updateStatus = UpdateController.getInstance().updateStatus;
        if (updateStatus == null) {
            // The notification's color and title come from UpdateController's status, so a start
            // made before that status is set fails here with an exception.
            throw new IllegalStateException("UpdateController is not inited");
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "update").setSmallIcon(R.drawable.ld);
        builder.setColor(updateStatus.getColor());
        notificationBuilder = builder
                .setContentTitle(updateStatus.getTitle())
                .setContentText(getString(R.string.notification_message_downloading_new_version))
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        // A service launched through startForegroundService must call startForeground promptly, so
        // this happens before the download is queued.
        startForeground(2016030701, notificationBuilder.build());
        DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(versionInfo.downloadUrl.hashCode(),
                versionInfo.downloadUrl, versionInfo.downloadedFilePath, versionInfo.md5);
        // Earlier tasks are cancelled so that a repeated start runs only the newest download; the
        // task ID is the URL's hash code.
        if (downloader.hasTasks()) {
            downloader.cancelAll();
        }
        downloader.addTask(task);
        // Because the service is not sticky, a download cut off when the process is killed is not
        // resumed by a restart.
        return START_NOT_STICKY;
    }

}
