/*
 * Runs in the background to bring the app-name cache held by AppNameResolver in line with the apps
 * loaded by AppInfoLoader. Apps whose package has no cached name are collected and saved in one
 * batch with saveAppNames. Cached apps whose current name differs are updated one by one with
 * updateAppName. When the cache is empty, every loaded app is saved. runTask returns true when
 * there is nothing to save, and otherwise the result of the batch save.
 */
package com.alsato.boost.junkclean.scan.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.alsato.boost.appmanager.business.AppInfoLoader;
import com.alsato.boost.appmanager.model.AppEntry;
import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.junkclean.cache.AppNameResolver;
import com.welvelix.common.ThLogger;
import com.welvelix.common.task.RegisteredAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppNameUpdateTask extends RegisteredAsyncTask {

    private static final ThLogger LOG = ThLogger.forClass(AppNameUpdateTask.class);

    @SuppressLint("StaticFieldLeak")
    private Context context;
    private AppNameResolver nameResolver;
    private AppNameUpdateCallback callback;

    public AppNameUpdateTask(Context context) {
        this.context = context.getApplicationContext();
        this.nameResolver = new AppNameResolver(this.context);
    }

    @Override
    protected final Object runTask() {
        List<AppEntry> apps = AppInfoLoader.getInstance(context).loadAppEntries();
        if (CollectionUtils.isEmpty(apps)) {
            return true;
        }

        List<AppEntry> newApps = new ArrayList<>();
        Map<String, String> cachedApps = nameResolver.resolver.getCachedNames();
        if (!CollectionUtils.isEmpty(cachedApps)) {
            for (AppEntry newEntry : apps) {
                final String newName = newEntry.name;
                final String cachedName = cachedApps.get(newEntry.packageName);
                if (TextUtils.isEmpty(cachedName)) {
                    newApps.add(newEntry);
                    continue;
                }

                // A null current name leaves the cached name unchanged; a failed update is only
                // logged and does not change the task's result.
                if (newName != null && !cachedName.equals(newName)) {
                    if (!nameResolver.resolver.updateAppName(newEntry.name, newEntry.packageName)) {
                        LOG.error("Update app name failed, app name: " + newEntry.name + " ,package name: " + newEntry.packageName);
                    }
                }
            }
            // From here apps holds only the uncached entries; if the cache was empty, this block
            // is skipped and the full list is kept.
            apps = newApps;
        }

        if (CollectionUtils.isEmpty(apps)) {
            return true;
        }
        boolean success = nameResolver.resolver.saveAppNames(apps);
        if (!success) {
            LOG.error("Insert package name and app name failed");
        }
        return success;
    }

    @Override
    protected final void onResult(Object result) {
        // Every return in runTask yields a Boolean, so this cast holds.
        Boolean success = (Boolean) result;
        if (callback != null) {
            success.booleanValue();
        }
    }

    public interface AppNameUpdateCallback {
    }
}
