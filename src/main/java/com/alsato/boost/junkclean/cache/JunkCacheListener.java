package com.alsato.boost.junkclean.cache;

import android.content.Context;
import android.content.Intent;
import androidx.core.app.JobIntentService;

import com.alsato.boost.common.callback.PackageChangeNotifier;
import com.alsato.boost.junkclean.scan.tasks.AppNameUpdateTask;
import com.alsato.boost.junkclean.service.CleanPackageToNameDBJobIntentService;
import com.welvelix.common.AppHolder;
import com.welvelix.common.AsyncTaskUtils;

/**
 * Keeps the junk caches in step with installs: an installed or updated app's name goes into the
 * package-to-name cache (so it is still known once the app is gone), and a removed app's cache
 * rows are dropped.
 */
public class JunkCacheListener implements PackageChangeNotifier.PackageChangeListener {

    private static final int CLEAN_PACKAGE_TO_NAME_JOB_ID = 180901;

    @Override
    public boolean onPackageAdded(Context context, String packageName, boolean consumed) {
        updateAppNames(context);
        return false;
    }

    @Override
    public boolean onPackageReplaced(Context context, String packageName, boolean consumed) {
        updateAppNames(context);
        return false;
    }

    @Override
    public boolean onPackageRemoved(Context context, String packageName, boolean consumed) {
        JobIntentService.enqueueWork(context, CleanPackageToNameDBJobIntentService.class,
                CLEAN_PACKAGE_TO_NAME_JOB_ID, new Intent());
        return false;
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
