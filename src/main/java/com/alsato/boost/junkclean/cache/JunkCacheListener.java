package com.alsato.boost.junkclean.cache;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import androidx.core.app.JobIntentService;

import com.alsato.boost.common.callback.PackageChangeNotifier;
import com.alsato.boost.junkclean.model.JunkFileEntry;
import com.alsato.boost.junkclean.model.JunkItemInfo;
import com.alsato.boost.junkclean.model.JunkPathList;
import com.alsato.boost.junkclean.model.NameSizePair;
import com.alsato.boost.junkclean.scan.tasks.AppNameUpdateTask;
import com.alsato.boost.junkclean.service.CleanPackageToNameDBJobIntentService;
import com.alsato.boost.junkclean.ui.DeleteApkDialogLauncher;
import com.alsato.boost.junkclean.ui.activity.DeleteResidualFilesDialogActivity;
import com.alsato.boost.junkclean.util.JunkCleanUtil;
import com.welvelix.common.AppHolder;
import com.welvelix.common.AsyncTaskUtils;
import com.welvelix.common.util.AndroidUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the junk caches in step with installs: an installed or updated app's name goes into the
 * package-to-name cache (so it is still known once the app is gone), and a removed app's cache
 * rows are dropped. An installed or updated app whose APK file lies on external storage gets the
 * delete-APK dialog; a removed app that left files behind (by the junk rules) gets the
 * delete-leftover-files dialog.
 */
public class JunkCacheListener implements PackageChangeNotifier.PackageChangeListener {

    private static final int CLEAN_PACKAGE_TO_NAME_JOB_ID = 180901;

    @Override
    public boolean onPackageAdded(Context context, String packageName, boolean consumed) {
        updateAppNames(context);
        offerApkDeletion(context, packageName, false);
        return false;
    }

    @Override
    public boolean onPackageReplaced(Context context, String packageName, boolean consumed) {
        updateAppNames(context);
        offerApkDeletion(context, packageName, true);
        return false;
    }

    @Override
    public boolean onPackageRemoved(final Context context, final String packageName, boolean consumed) {
        // The leftovers are looked up (and the app's name read from the cache) before the cache
        // rows of removed apps are dropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                offerResidualFilesDeletion(context, packageName);
                JobIntentService.enqueueWork(context, CleanPackageToNameDBJobIntentService.class,
                        CLEAN_PACKAGE_TO_NAME_JOB_ID, new Intent());
            }
        }).start();
        return false;
    }

    /**
     * Looks on external storage for the APK file of the package just installed or updated, and
     * offers to delete the first one found.
     */
    private static void offerApkDeletion(final Context context, final String packageName, final boolean isUpdate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JunkFileEntry[] found = new JunkFileEntry[1];
                JunkCleanUtil.searchFilesBySuffix(".apk", new JunkFileCallback() {
                    @Override
                    public void onFileFound(NameSizePair file) {
                        AndroidUtils.ApkInfo apkInfo = AndroidUtils.getApkInfo(context.getPackageManager(), new File(file.name));
                        if (apkInfo != null && packageName.equals(apkInfo.packageName)) {
                            JunkFileEntry entry = new JunkFileEntry();
                            entry.path = file.name;
                            entry.size = file.size;
                            entry.packageName = packageName;
                            entry.label = TextUtils.isEmpty(apkInfo.appName) ? packageName : apkInfo.appName;
                            found[0] = entry;
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return found[0] != null;
                    }
                });
                if (found[0] != null) {
                    DeleteApkDialogLauncher.startDeleteApkDialog(context, found[0], isUpdate);
                }
            }
        }).start();
    }

    /**
     * The removed package's rule paths (cache and other files, rule types 1 and 3) that still
     * exist on external storage; when there are any, the delete-leftover-files dialog names them.
     */
    private static void offerResidualFilesDeletion(Context context, String packageName) {
        JunkDatabase database = JunkDatabase.getInstance(context);
        List<String> paths = new ArrayList<>();
        for (int type : new int[]{1, 3}) {
            List<JunkItemInfo> infos = database.queryItemsByType(type);
            if (infos == null) {
                continue;
            }
            for (JunkItemInfo info : infos) {
                if (!packageName.equals(info.packageName) || TextUtils.isEmpty(info.path)) {
                    continue;
                }
                if (JunkCleanUtil.hasWildcard(info.path)) {
                    paths.addAll(JunkCleanUtil.findMatchingPaths(info.path));
                } else {
                    File file = new File(Environment.getExternalStorageDirectory(), info.path);
                    if (file.exists()) {
                        paths.add(file.getAbsolutePath());
                    }
                }
            }
        }
        if (paths.isEmpty()) {
            return;
        }

        JunkPathList junkPathList = new JunkPathList();
        junkPathList.key = new AppNameResolver(context).resolveName(packageName);
        junkPathList.paths = paths;
        Intent intent = new Intent(context, DeleteResidualFilesDialogActivity.class);
        intent.putExtra("residual_files_info", junkPathList);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The task is an AsyncTask, so it is started from the main thread.
     */
    private static void updateAppNames(final Context context) {
        AppHolder.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AsyncTaskUtils.execute(new AppNameUpdateTask(context));
            }
        });
    }
}
