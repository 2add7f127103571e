package com.alsato.boost.appmanager.business.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alsato.boost.appmanager.business.AppDataUtils;
import com.welvelix.common.ThLogger;
import com.welvelix.common.task.RegisteredAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Backs up the APKs of the given packages into the backup folder
 * ({@link AppDataUtils#getBackupDirPath()}), one file "name_version.apk" each, reporting the
 * start, the progress and the result to its listener.
 */
public final class UninstallTask extends RegisteredAsyncTask<Void, Integer, Boolean> {
    private static final ThLogger LOG = ThLogger.forClass(UninstallTask.class);

    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final List<String> packageNames;
    private int successCount = 0;
    public UninstallListener listener;

    public UninstallTask(Context context, Set<String> packageNames) {
        this.context = context.getApplicationContext();
        this.packageNames = new ArrayList<>(packageNames);
    }

    @Override
    protected void onPrepare() {
        if (listener != null) {
            listener.onAppSizeUpdated(taskId, packageNames.size());
        }
    }

    @Override
    protected Boolean runTask() {
        File backupDir = new File(AppDataUtils.getBackupDirPath());
        if (!backupDir.exists() && !backupDir.mkdirs()) {
            LOG.error("Can't create the backup folder " + backupDir);
            return false;
        }
        PackageManager pm = context.getPackageManager();
        int total = packageNames.size();
        for (int i = 0; i < total && !isCancelled(); i++) {
            publishProgress(i + 1);
            String packageName = packageNames.get(i);
            try {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                String name = String.valueOf(pm.getApplicationLabel(appInfo)).replaceAll("[\\\\/:*?\"<>|]", "_");
                String fileName = name + (packageInfo.versionName != null ? "_" + packageInfo.versionName : "") + ".apk";
                copyFile(new File(appInfo.sourceDir), new File(backupDir, fileName));
                successCount++;
            } catch (PackageManager.NameNotFoundException | IOException e) {
                LOG.error("Backup failed: " + packageName, e);
            }
        }
        return successCount == total;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.onProgress(packageNames.size(), values[0]);
        }
    }

    @Override
    protected void onResult(Boolean success) {
        if (listener != null) {
            listener.onFinished(success != null && success, successCount, packageNames.size());
        }
    }

    private static void copyFile(File source, File target) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }

    public interface UninstallListener {
        void onAppSizeUpdated(String taskId, int total);

        void onProgress(int total, int processed);

        void onFinished(boolean success, int successCount, int totalCount);
    }
}
