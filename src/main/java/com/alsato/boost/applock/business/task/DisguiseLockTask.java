/*
 * Loads the apps that AppLockManager holds lock records for and keeps only those whose package is
 * still installed. It loads their labels, sorts them, and passes the list to callback from
 * onResult.
 */
package com.alsato.boost.applock.business.task;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.model.AppEntry;
import com.alsato.boost.common.util.CollectionUtils;
import com.welvelix.common.task.RegisteredAsyncTask;
import com.welvelix.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DisguiseLockTask extends RegisteredAsyncTask {
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private AppLockManager appManager;
    public Callback callback;

    @Override
    protected final Object runTask() {
        return loadDisguiseApps();
    }

    @Override
    protected final void onResult(Object result) {
        List<AppEntry> apps = (List<AppEntry>) result;
        if (callback != null) {
            callback.onLoaded(apps);
        }
    }

    public DisguiseLockTask(Context context) {
        this.context = context.getApplicationContext();
        // The manager is fetched with the application context, not the caller's.
        appManager = AppLockManager.getInstance(this.context);
    }

    private List<AppEntry> loadDisguiseApps() {
        List<AppEntry> disguiseApps = appManager.getLockRecords();
        // With no records the result is null rather than an empty list, so callback.onLoaded may
        // receive null.
        if (CollectionUtils.isEmpty(disguiseApps)) {
            return null;
        }

        List<AppEntry> results = new ArrayList<>();
        for (AppEntry ae : disguiseApps) {
            // Records for uninstalled packages are only left out of the result, not removed from
            // the manager.
            if (AndroidUtils.isPackageInstalled(context, ae.packageName)) {
                ae.loadLabel(context);
                results.add(ae);
            }
        }
        Collections.sort(results);

        return results;
    }

    public interface Callback {
        void onLoaded(List<AppEntry> entries);
    }
}
