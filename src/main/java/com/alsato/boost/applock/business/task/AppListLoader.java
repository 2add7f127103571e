/*
 * Builds the sectioned list for the app-lock picker: locked apps, up to ten suggested apps, system
 * lock items, and all remaining launcher apps. runTask gathers launcher, locked and recommended
 * apps from their managers. It moves each match out of the installed list with addMatching, so an
 * app appears in one section only, then sorts each section. It adds the system items with their
 * current enabled state. onResult hands the list, the locked-app set and the enabled-item set to
 * the listener.
 */
package com.alsato.boost.applock.business.task;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.LockItemManager;
import com.alsato.boost.applock.business.RecommendedAppsProvider;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.monitor.ForegroundAppMonitor;
import com.alsato.boost.applock.model.PackageItem;
import com.alsato.boost.applock.ui.adapter.AppSection;
import com.alsato.boost.applock.ui.adapter.ListItemBase;
import com.alsato.boost.applock.ui.adapter.SystemLockItem;
import com.alsato.boost.applock.ui.adapter.SystemLockItemGroup;
import com.alsato.boost.resources.R;
import com.welvelix.common.task.RegisteredAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AppListLoader extends RegisteredAsyncTask {
    @SuppressLint("StaticFieldLeak")
    private Context context;
    /**
     * Set by runTask only when at least one app is locked, so the listener receives null rather
     * than an empty set otherwise.
     */
    private Set<PackageItem> lockedApps;
    /**
     * Always set by runTask, though possibly empty.
     */
    private Set<SystemLockItem> enabledItems;
    public Listener listener;

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final Object runTask() {
        // Load installed apps
        List<PackageItem> installedApps = AppLockManager.getInstance(context).getLauncherApps();

        // Locked apps are matched first, so an app that is both locked and recommended lands in
        // Locked, not Suggested. Example: installed [A, B, C, D], locked [C] and recommended [C,
        // B] give Locked [C], Suggested [B], Other [A, D].
        List<PackageItem> lockedApps = new ArrayList<>();
        List<PackageItem> recommendApps = new ArrayList<>(installedApps.size());

        addMatching(installedApps, AppLockManager.getInstance(context).getLockedApps(),
                lockedApps, 0);

        //从推荐列表中，获取前10个和所有应用相同的作为推荐列表
        addMatching(installedApps, RecommendedAppsProvider.getInstance(context).getRecommendedApps(),
                recommendApps, 10);


        // 加载各个列表的应用名称
        for (PackageItem item : lockedApps) {
            // Preload label before sorting
            item.loadLabel(context);
        }
        //按名称排序
        Collections.sort(lockedApps);

        for (PackageItem item : recommendApps) {
            // Preload label before sorting
            item.loadLabel(context);
        }
        Collections.sort(recommendApps);


        // For those left, load label and sort

        for (PackageItem item : installedApps) {
            // Preload label before sorting
            item.loadLabel(context);
        }
        Collections.sort(installedApps);

        List<ListItemBase> listItems = new ArrayList<>(3);

        AppSection lockedAppSection = new AppSection();
        //有锁定应用时添加到锁定列表中
        if (!lockedApps.isEmpty()) {
            lockedAppSection.title = context.getString(R.string.locked);
            lockedAppSection.apps = lockedApps;
            listItems.add(lockedAppSection);

            this.lockedApps = new HashSet<>(lockedApps.size());
            this.lockedApps.addAll(lockedApps);
        }

        //有推荐列表时显示推荐列表
        if (!recommendApps.isEmpty()) {
            final AppSection appSection = new AppSection();
            appSection.title = context.getString(R.string.suggested);
            appSection.apps = recommendApps;
            listItems.add(appSection);
        }

        LockItemManager lockItemManager = LockItemManager.getInstance(context);

        LockItemManager.LockItemsHolder lockItems = new LockItemManager.LockItemsHolder();
        //Add system items
        List<SystemLockItem> systemItems = new ArrayList<>(2);
        Set<SystemLockItem> enabledItems = new HashSet<>(2);

        //添加来电的系统锁
        SystemLockItem incomingCallLockItem = new SystemLockItem(1);
        // type holds a drawable resource id for the item's icon.
        incomingCallLockItem.type = R.drawable.ic_vector_incoming_call;
        incomingCallLockItem.label = lockItemManager.appContext.getString(R.string.item_text_incoming_call);
        //系统是否已经开启
        if (AppLockSettings.isIncomingCallLockEnabled(lockItemManager.appContext)) {
            enabledItems.add(incomingCallLockItem);
        }
        systemItems.add(incomingCallLockItem);


        //满足条件时，添加最近任务的锁选项
        if (ForegroundAppMonitor.isLollipopOrAbove()) {
            SystemLockItem recentTasksLockItem = new SystemLockItem(2);
            recentTasksLockItem.type = R.drawable.ic_vector_recent_tasks;
            recentTasksLockItem.label = lockItemManager.appContext.getString(R.string.item_text_recent_tasks);
            //系统是否已经开启
            if (AppLockSettings.isRecentTasksLockEnabled(lockItemManager.appContext)) {
                enabledItems.add(recentTasksLockItem);
            }
            systemItems.add(recentTasksLockItem);
        }

        //添加阻止安装和卸载的系统锁
        SystemLockItem installerLockItem = new SystemLockItem(3);
        installerLockItem.type = R.drawable.ic_vector_avoid_install_and_uninstall;
        installerLockItem.label = lockItemManager.appContext.getString(R.string.item_text_lock_app_installer);
        //系统是否已经开启
        if (AppLockSettings.isInstallerLockEnabled(lockItemManager.appContext)) {
            enabledItems.add(installerLockItem);
        }
        systemItems.add(installerLockItem);

        lockItems.items = systemItems;
        lockItems.enabledItems = enabledItems;

        SystemLockItemGroup systemLockItemSection = new SystemLockItemGroup();
        systemLockItemSection.title = context.getString(R.string.system);
        systemLockItemSection.items = lockItems.items;
        // Kept for onResult; the holder only carries the two collections here.
        this.enabledItems = lockItems.enabledItems;

        listItems.add(systemLockItemSection);

        // 添加其他列表
        final AppSection appSection = new AppSection();
        // The Other section is always added, even when every installed app was moved to an earlier
        // section.
        appSection.title = context.getString(R.string.other);
        appSection.apps = installedApps;
        listItems.add(appSection);

        return listItems;
    }

    @Override
    protected final void onResult(Object result) {
        // Relies on runTask returning a List of ListItemBase.
        List<ListItemBase> r = (List<ListItemBase>) result;
        if (listener != null) {
            listener.onLoaded(r, lockedApps, enabledItems);
        }
    }

    public AppListLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 将provider中同时存在于collector的数据按顺序移入receiver，如果maxCount传0，则不限制数量
     */
    private static void addMatching(List<PackageItem> collector, List<PackageItem> provider,
                                    List<PackageItem> receiver, int maxCount) {
        // Scans provider in order and looks each item up in collector by equals. A found item is
        // appended to receiver and removed from collector. The scan stops once receiver reaches
        // maxCount, when maxCount is positive. Example: collector [A, B, C], provider [C, X, A, B]
        // and maxCount 2 give receiver [C, A] and collector [B].
        int index;
        for (PackageItem app : provider) {
            if ((index = collector.indexOf(app)) < 0) {
                continue;
            }

            receiver.add(app);
            collector.remove(index);

            //如果超出最大数量，就不再添加
            if (maxCount > 0 && receiver.size() >= maxCount) {
                break;
            }
        }
    }

    public interface Listener {
        void onLoaded(List<ListItemBase> list,
                      Set<PackageItem> locked, Set<SystemLockItem> enabled);
    }
}
