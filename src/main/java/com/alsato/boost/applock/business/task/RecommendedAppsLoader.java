/*
 * Produces the app list for choosing what to lock, with recommended apps on top and pre-marked.
 * runTask moves up to ten recommended packages found among the launcher apps to the head of the
 * list, in the order getRecommendedApps returns them. It records those packages in a set, then
 * appends the remaining launcher apps sorted. onPrepare and onResult forward to the listener's
 * onPreExecute and onLoaded.
 */
package com.alsato.boost.applock.business.task;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.RecommendedAppsProvider;
import com.alsato.boost.applock.model.PackageItem;
import com.welvelix.common.task.RegisteredAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class RecommendedAppsLoader extends RegisteredAsyncTask {
    private static final int MAX_RECOMMEND_COUNT = 10;
    @SuppressLint("StaticFieldLeak")
    private Context context;
    public Listener listener;

    @Override
    protected final void onPrepare() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected final Object runTask() {
        List<PackageItem> launcherApps = AppLockManager.getInstance(context).getLauncherApps();
        List<PackageItem> recommendedApps =
                RecommendedAppsProvider.getInstance(context).getRecommendedApps();


        List<PackageItem> apps = new ArrayList<>(launcherApps.size());
        Set<PackageItem> lockedApps = new HashSet<>();
        // Example: recommended [X, Y, Z] and launcher [Z, A, X] give apps [X, Z, A] and lockedApps
        // {X, Z}. Y is skipped because it is not among the launcher apps.
        int index;

        // Move the first 10 matched packages to the top of the list
        for (PackageItem app : recommendedApps) {
            if ((index = launcherApps.indexOf(app)) < 0) {
                continue;
            }

            apps.add(app);
            lockedApps.add(app);

            // Removing the match keeps it from being listed a second time when the rest is
            // appended.
            launcherApps.remove(index);
            if (apps.size() >= MAX_RECOMMEND_COUNT) {
                break;
            }
        }

        // For those left, load label and then sort
        for (PackageItem item : launcherApps) {
            // Preload label before sorting
            item.loadLabel(context);
        }
        Collections.sort(launcherApps);

        // Load labels of matched package
        for (PackageItem item : apps) {
            // Matched apps get labels but are not sorted, so they stay in recommendation order.
            item.loadLabel(context);
        }

        // Concatenate the matched and unmatched package list
        apps.addAll(launcherApps);


        final LoadResult result = new LoadResult();
        result.apps = apps;
        result.lockedApps = lockedApps;

        return result;
    }

    @Override
    protected final void onResult(Object result) {
        // LoadResult only carries the two collections from runTask to onResult.
        LoadResult r = (LoadResult) result;
        if (listener != null) {
            listener.onLoaded(r.apps, r.lockedApps);
        }
    }

    public RecommendedAppsLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The data structure for result in #runTask and passed to #onResult and #listener.
     */
    final class LoadResult {
        List<PackageItem> apps;
        Set<PackageItem> lockedApps;
    }

    public interface Listener {

        void onPreExecute();

        void onLoaded(List<PackageItem> apps, Set<PackageItem> lockedApps);
    }
}
