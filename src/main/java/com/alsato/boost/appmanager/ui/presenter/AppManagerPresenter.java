/*
 * Lists installed apps, fills in their sizes, uninstalls chosen packages one at a time and runs
 * the UninstallTask behind a storage-permission request. onTakeView must run first, because it
 * creates the app loader and the permission manager that later calls use without a null check.
 * Loading the app list (LoadAppsTask) leads to the size task (LoadAppSizeTask) over the same list.
 * mPendingPackages is a queue that uninstallApps fills and that uninstallNextPending drains, one
 * package per refreshApps call. onDestroy cancels every task and detaches its listener.
 */
package com.alsato.boost.appmanager.ui.presenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alsato.boost.appmanager.business.AppDataManager;
import com.alsato.boost.appmanager.business.AppInfoLoader;
import com.alsato.boost.appmanager.business.task.UninstallTask;
import com.alsato.boost.appmanager.model.AppEntry;
import com.alsato.boost.appmanager.ui.contract.AppManagerContract;
import com.alsato.boost.resources.R;
import com.welvelix.common.AsyncTaskUtils;
import com.welvelix.common.ThLogger;
import com.welvelix.common.runtimepermissionguide.control.RuntimePermissionManager;
import com.welvelix.common.task.RegisteredAsyncTask;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Drives loading, sizing and uninstalling apps. Every callback rechecks view because a task may
 * finish after the view has detached.
 */
public class AppManagerPresenter extends AbstractPresenter<AppManagerContract.View>
        implements AppManagerContract.Presenter {

    private static final ThLogger LOG = ThLogger.forClass(AppManagerPresenter.class);
    /**
     * Used only by shareApp, to turn a package name into an app name.
     */
    private AppInfoLoader mAppManager;
    private LoadAppsTask mLoadAppsTask;
    private LoadAppSizeTask mLoadSizeTask;
    private UninstallTask mUninstallTask;
    private RuntimePermissionManager mPermissionHelper;
    /**
     * Set true in onTakeView when the loader reports no access, and cleared only by onResume once
     * access appears; nothing sets it back to true later.
     */
    private boolean mNeedsPermission = false;
    /**
     * Set only by backupApps, so that the list is reloaded once the uninstall task finishes.
     */
    private boolean mWaitingUninstall = false;
    /**
     * The list from the latest LoadAppsTask; the size task reads it, so sizes cannot load before
     * the first list arrives.
     */
    private List<AppEntry> mAppItems;
    /**
     * Packages still to be uninstalled; uninstallNextPending takes from the head, and loadApps
     * empties it.
     */
    private List<String> mPendingPackages;

    /**
     * Both permissions must be held before any UninstallTask starts.
     */
    private String[] mStoragePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected final void onTakeView(AppManagerContract.View view) {
        LOG.debug("==>  onTakeView");
        mAppManager = AppInfoLoader.getInstance(view.getContext());
        AppDataManager.getInstance().init();
        mNeedsPermission = !AppInfoLoader.getInstance(view.getContext()).hasAccess();

        mPermissionHelper = new RuntimePermissionManager(view.getContext(), R.string.backup);
        // Paired with unregisterReceiver in onDestroy.
        mPermissionHelper.registerReceiver();
    }

    /**
     * The two inner tasks check mListener before calling back, so nulling it keeps a result that
     * arrives after cancel from reaching this presenter.
     */
    @Override
    protected final void onDestroy() {
        if (mLoadAppsTask != null) {
            mLoadAppsTask.cancel(true);
            mLoadAppsTask.mListener = null;
            mLoadAppsTask = null;
        }

        if (mLoadSizeTask != null) {
            mLoadSizeTask.cancel(true);
            mLoadSizeTask.mListener = null;
            mLoadSizeTask = null;
        }

        if (mUninstallTask != null) {
            mUninstallTask.cancel(true);
            mUninstallTask.listener = null;
            mUninstallTask = null;
        }

        if (mPermissionHelper != null) {
            mPermissionHelper.unregisterReceiver();
        }
    }

    @Override
    public final void loadApps() {
        // Cleared before the view check, so any leftover queue is dropped even when no view is
        // attached.
        if (mPendingPackages != null) {
            mPendingPackages.clear();
        }

        AppManagerContract.View view = this.view;
        if (view == null) {
            return;
        }
        mLoadAppsTask = new LoadAppsTask(view.getContext());
        mLoadAppsTask.mListener = mLoadAppsCallback;
        AsyncTaskUtils.execute(mLoadAppsTask, new Void[]{});
    }

    /**
     * Runs after each list load and when onResume sees access appear; it does nothing while
     * mAppItems is still null.
     */
    private void loadAppsSize() {
        AppManagerContract.View view = this.view;
        if (view == null) {
            return;
        }
        if (mAppItems != null) {
            mLoadSizeTask = new LoadAppSizeTask(view.getContext(), mAppItems);
            mLoadSizeTask.mListener = mSizeCallback;
            AsyncTaskUtils.execute(mLoadSizeTask, new Void[]{});
        }
    }

    @Override
    public final void uninstallApps(Set<String> selectedPackages) {
        if (selectedPackages != null) {
            // Copied into a list so the order stays fixed while packages are removed; only the
            // first starts now, and the rest start on later refreshApps calls.
            mPendingPackages = new ArrayList<>(selectedPackages);
            uninstallNextPending();
        }
    }

    @Override
    public final void backupApps(Set<String> selectedPackages) {
        AppManagerContract.View view = this.view;
        if (view == null) {
            return;
        }

        mWaitingUninstall = true;
        requestPermissionThenUninstall(selectedPackages);
    }

    /**
     * Unlike backupApps, this sets no reload flag, so the list is not reloaded when this single
     * task finishes.
     */
    @Override
    public final void backupApp(String packageName) {
        Set<String> packageNames = new HashSet<>();
        packageNames.add(packageName);
        requestPermissionThenUninstall(packageNames);
    }

    private void requestPermissionThenUninstall(Set<String> selectedPackages) {
        AppManagerContract.View view = this.view;
        if (view == null) {
            return;
        }

        if (mPermissionHelper.hasPermissions(mStoragePermissions)) {
            // Start uninstall tasks
            startUninstall(selectedPackages);
        } else {
            // A denial drops the request with no further call; the grant may arrive later, which
            // is why startUninstall checks the view again.
            mPermissionHelper.requestPermissions(mStoragePermissions, hasAllGranted -> {
                if (hasAllGranted) {
                    startUninstall(selectedPackages);
                }
            });
        }
    }

    private void startUninstall(Set<String> selectedPackages) {
        AppManagerContract.View view = this.view;
        if (view == null) {
            return;
        }

        // Each call replaces mUninstallTask, so onDestroy cancels only the most recent task.
        mUninstallTask = new UninstallTask(view.getContext(), selectedPackages);
        mUninstallTask.listener = mUninstallCallback;
        AsyncTaskUtils.execute(mUninstallTask, new Void[]{});
    }

    /**
     * Example: with pending [a, b], the first call uninstalls a, the second uninstalls b, and the
     * third finds the queue empty and reloads the list.
     */
    @Override
    public final void refreshApps() {
        if (!uninstallNextPending()) {
            loadApps();
        }
    }

    @Override
    public final void shareApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        String appName = mAppManager.getAppName(packageName);
        AppManagerContract.View view = this.view;
        if (view != null) {
            view.shareText(appName);
        }
    }

    /**
     * Returns true whenever the queue is non-empty, even with no view; in that case nothing is
     * removed, so the same package is retried on the next call.
     */
    private boolean uninstallNextPending() {
        List<String> pendingPackages = mPendingPackages;
        if (pendingPackages != null && pendingPackages.size() > 0) {
            String packageName = pendingPackages.get(0);
            AppManagerContract.View view = this.view;
            if (view != null) {
                pendingPackages.remove(packageName);
                view.uninstallApp(packageName);
            }
            return true;
        }
        return false;
    }

    @Override
    protected final void onResume() {
        super.onResume();

        AppManagerContract.View view = this.view;
        if (view != null) {
            // Example: access was missing at onTakeView and the user grants it elsewhere; on
            // return hasAccess is true, so the flag clears, sizes load and the list is shown
            // instead of the empty view.
            boolean beforeHasPermission = !mNeedsPermission;
            boolean afterHasPermission = AppInfoLoader.getInstance(view.getContext()).hasAccess();
            if (!beforeHasPermission && afterHasPermission) {
                mNeedsPermission = false;
                loadAppsSize();
            }

            if (mNeedsPermission) {
                view.showEmptyView();
            } else {
                view.showAppList();
            }
        }

    }

    private final LoadAppsTask.AppsLoadListener mLoadAppsCallback = new LoadAppsTask.AppsLoadListener() {
        @Override
        public void onLoadStarted() {
            AppManagerContract.View view = AppManagerPresenter.this.view;
            if (view != null) {
                view.showLoading();
            }
        }

        @Override
        public void onAppsLoaded(List<AppEntry> resultList) {
            mAppItems = resultList;
            AppManagerContract.View view = AppManagerPresenter.this.view;
            if (view != null) {
                view.hideLoading();
                view.showApps(mAppItems);
            }
            loadAppsSize();
        }
    };

    private final LoadAppSizeTask.SizeLoadListener mSizeCallback = new LoadAppSizeTask.SizeLoadListener() {
        @Override
        public void onComplete() {
            LOG.debug("LoadAllAppsSize Completed");
        }
    };

    private final UninstallTask.UninstallListener mUninstallCallback = new UninstallTask.UninstallListener() {
        @Override
        public void onAppSizeUpdated(String pkg, int memorySize) {
            AppManagerContract.View view = AppManagerPresenter.this.view;
            if (view == null) {
                return;
            }
            view.showBackupProgressDialog(pkg, memorySize);
        }

        @Override
        public void onProgress(int total, int processed) {
            AppManagerContract.View view = AppManagerPresenter.this.view;
            if (view == null) {
                return;
            }
            // The listener gives (total, processed) but the view takes (processed, total), so the
            // arguments are swapped here.
            view.updateProgress(processed, total);
        }

        @Override
        public void onFinished(boolean success, int successCount, int totalCount) {
            AppManagerContract.View view = AppManagerPresenter.this.view;
            if (view == null) {
                return;
            }
            view.showBackupResult(success, successCount, totalCount);
            if (mWaitingUninstall) {
                mWaitingUninstall = false;
                // A new Handler binds to the calling thread's Looper; posting defers loadApps
                // until this callback has returned, instead of starting a new task from inside it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadApps();
                    }
                });
            }
        }
    };

    /**
     * Holds the application context rather than the view's, so the task does not keep the screen
     * alive while it runs.
     */
    public static final class LoadAppSizeTask extends RegisteredAsyncTask {
        @SuppressLint("StaticFieldLeak")
        private Context mContext;
        private List<AppEntry> mAppItems;
        SizeLoadListener mListener;

        LoadAppSizeTask(Context context, List<AppEntry> appItems) {
            mContext = context.getApplicationContext();
            mAppItems = appItems;
        }

        @Override
        protected final Object runTask() {
            return AppInfoLoader.getInstance(mContext).loadAppsSize(mAppItems);
        }

        @Override
        protected final void onResult(Object result) {
            // The Boolean from loadAppsSize is cast here, but only the fact that loading ended
            // reaches the listener.
            Boolean success = (Boolean) result;
            if (mListener != null) {
                SizeLoadListener listener = mListener;
                // Unboxing fails fast on a null result
                success.booleanValue();
                listener.onComplete();
            }
        }

        public interface SizeLoadListener {
            void onComplete();
        }
    }

    /**
     * Loads the full entry list from AppInfoLoader; onPrepare reports the start and onResult
     * passes the list on, each only while a listener is set.
     */
    public static final class LoadAppsTask extends RegisteredAsyncTask {
        @SuppressLint("StaticFieldLeak")
        private Context mContext;

        AppsLoadListener mListener;

        LoadAppsTask(Context context) {
            mContext = context.getApplicationContext();
        }

        @Override
        protected final Object runTask() {
            return AppInfoLoader.getInstance(mContext).loadAppEntries();
        }

        @Override
        protected final void onPrepare() {
            if (mListener != null) {
                mListener.onLoadStarted();
            }
        }

        @Override
        protected final void onResult(Object result) {
            // Unchecked cast of what loadAppEntries returned in runTask.
            List<AppEntry> resultList = (List<AppEntry>) result;
            if (mListener != null) {
                mListener.onAppsLoaded(resultList);
            }
        }

        public interface AppsLoadListener {
            void onLoadStarted();

            void onAppsLoaded(List<AppEntry> appEntries);
        }
    }
}
