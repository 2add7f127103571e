/*
 * Reorders a launcher app list so that suggested apps come first, and reports both to a callback.
 * runTask sorts the list by name and moves up to 12 apps whose package is in the built-in list.
 * While room remains, it then moves those in the resource-loaded list, and it puts all moved apps
 * back at the front. onPrepare and onResult forward to the callback.
 */
package com.android.launcher3.setting.ui.suggest;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.launcher3.AppInfo;
import com.android.launcher3.allapps.AppNameComparator;
import com.welvelix.common.task.RegisteredAsyncTask;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class SuggestAppsLoadTask extends RegisteredAsyncTask<Void, Void, Set<AppInfo>> {
    private static final int SUGGEST_CAPACITY = 12;

    @SuppressLint("StaticFieldLeak")
    private Context appContext;
    /**
     * Must be assigned before the task starts; otherwise onLoadingStarted and the result are not
     * delivered.
     */
    public SuggestAppsCallback callback;
    /**
     * The caller's own list is sorted and reordered in place. It has to be mutable and must not be
     * changed elsewhere while the task runs.
     */
    private List<AppInfo> apps;

    public interface SuggestAppsCallback {
        void onLoadingStarted();

        void onSuggestionsLoaded(List<AppInfo> result, Set<AppInfo> suggestApps);
    }

    public SuggestAppsLoadTask(Context context, List<AppInfo> apps) {
        this.appContext = context.getApplicationContext();
        this.apps = apps;
    }

    @Override
    protected final void onPrepare() {
        if (callback != null) {
            callback.onLoadingStarted();
        }
    }

    @Override
    protected final Set<AppInfo> runTask() {
        AppNameComparator appNameComparator = new AppNameComparator(this.appContext);
        SuggestImportShortcutsController suggestImportShortcutsController = SuggestImportShortcutsController.getInstance(this.appContext);
        List<String> recommendLockApp = SuggestImportShortcutsController.getDefaultLockedApps();
        List<String> deaultLockApp =  suggestImportShortcutsController.getLockedApps();

        Set<AppInfo> suggestList = new HashSet<AppInfo>();
        //add apps from the built-in default list
        Collections.sort(apps, appNameComparator);
        Iterator<AppInfo> iterable = apps.iterator();
        while (iterable.hasNext()){
            AppInfo info = iterable.next();
            // The cap is checked per app. With 15 matches, the first 12 in name order move and the
            // other 3 keep their sorted positions.
            if (recommendLockApp.contains(info.componentName.getPackageName()) && suggestList.size() < SUGGEST_CAPACITY) {
                suggestList.add(info);
                iterable.remove();
            }
        }
        //add apps listed in the raw json resource
        iterable = apps.iterator();
        while (iterable.hasNext()){
            AppInfo info = iterable.next();
            if (deaultLockApp.contains(info.componentName.getPackageName()) && suggestList.size() < SUGGEST_CAPACITY) {
                suggestList.add(info);
                iterable.remove();
            }
        }
        // suggestList is a HashSet, so the moved block is inserted in the set's iteration order,
        // not name order. The rest of the list stays sorted.
        apps.addAll(0, suggestList);

        return suggestList;
    }

    @Override
    protected final void onResult(Set<AppInfo> result2) {

        if (callback != null) {
            callback.onSuggestionsLoaded(this.apps, result2);
        }
    }

}
