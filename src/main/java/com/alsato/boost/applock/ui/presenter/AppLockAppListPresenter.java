/*
 * Runs the app-lock list screen, linking the view to AppLockManager for per-app locks and to
 * LockItemManager for system lock items. Each onStart reflects the lock-enabled state, starts a
 * fresh AppListLoader in the background and registers for EventBus; onStop undoes both. The
 * loader's result fills the list and then picks at most one header prompt. User toggles reach the
 * view only after the manager reports a change, and the incoming-call item first has to get past a
 * runtime permission request. The permission helper registers its receiver in onTakeView and must
 * unregister it in onDestroy.
 */
package com.alsato.boost.applock.ui.presenter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.LockItemManager;
import com.alsato.boost.applock.business.event.FlagHolder;
import com.alsato.boost.applock.business.task.AppListLoader;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.model.PackageItem;
import com.alsato.boost.applock.ui.adapter.HeaderInfo;
import com.alsato.boost.applock.ui.adapter.ListItemBase;
import com.alsato.boost.applock.ui.adapter.SystemLockItem;
import com.alsato.boost.applock.ui.activity.SecurityQuestionActivity;
import com.alsato.boost.applock.ui.view2.AppListContract;
import com.alsato.boost.base.R;
import com.welvelix.common.AsyncTaskUtils;
import com.welvelix.common.runtimepermissionguide.control.RuntimePermissionManager;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;

import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AppLockAppListPresenter extends AbstractPresenter<AppListContract.View2> implements AppListContract.Presenter {
    private AppLockManager lockManager;
    private LockItemManager lockedAppManager;
    private RuntimePermissionManager runtimePermissionGuide;

    private AppListLoader appListLoader;

    /**
     * The same array is used for the check and for the request, so a grant covers exactly what was
     * checked.
     */
    private String[] requiredPermissions = {Manifest.permission.READ_PHONE_STATE};

    @Override
    protected void onTakeView(AppListContract.View2 view) {
        // Both managers come from getInstance with the view's context and are kept for the
        // presenter's lifetime; the toggle handlers below depend on them being set here.
        lockManager = AppLockManager.getInstance(view.getContext());
        lockedAppManager = LockItemManager.getInstance(view.getContext());

        // 初始化 RuntimePermissionGuide
        runtimePermissionGuide = new RuntimePermissionManager(view.getContext(), R.string.item_text_incoming_call);
        // The receiver registered here is released only in onDestroy, so it stays active across
        // start/stop cycles.
        runtimePermissionGuide.registerReceiver();
    }

    @Override
    protected void onDestroy() {
        runtimePermissionGuide.unregisterReceiver();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // The field is copied into a local so the null check and every later use see the same
        // reference.
        AppListContract.View2 view = this.view;
        if (view == null) {
            return;
        }

        // 设置 AppLock 开启的开关状态
        view.setHideMasks(AppLockSettings.isAppLockEnabled(view.getContext()));

        // The list reloads on every start, so changes made on other screens show up when this one
        // returns to the front.
        loadAppList();

        // EventBus refuses to register the same subscriber twice, so the check guards against a
        // start that follows another start with no stop between them.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);

        if (appListLoader != null) {
            // The listener is cleared before the cancel, and the field is nulled so a later stop
            // or load finds nothing to cancel.
            appListLoader.listener = null;
            appListLoader.cancel(true);
            appListLoader = null;
        }
    }

    private void loadAppList() {
        AppListContract.View2 view = this.view;
        if (view == null) {
            return;
        }

        // A load still in flight is detached and cancelled, so at most one loader is referenced
        // and only the newest one can deliver a list.
        if (appListLoader != null) {
            appListLoader.listener = null;
            appListLoader.cancel(true);
        }

        appListLoader = new AppListLoader(view.getContext());
        appListLoader.listener = appListListener;
        AsyncTaskUtils.execute(appListLoader);
    }

    /**
     * One listener instance is handed to each new loader; it checks the view again because the
     * load can finish after the view is gone.
     */
    private AppListLoader.Listener appListListener = new AppListLoader.Listener() {
        @Override
        public void onLoaded(List<ListItemBase> appListItems, Set<PackageItem> lockedPassthroughPackages, Set<SystemLockItem> selectedLockTargets) {
            AppListContract.View2 view = AppLockAppListPresenter.this.view;
            if (view == null) {
                return;
            }
            // The list is shown before the header is chosen, and the header is recomputed from
            // current settings on every load.
            view.showApps(appListItems, lockedPassthroughPackages, selectedLockTargets);

            Context context = view.getContext();
            HeaderInfo headerInfo = null;
            // The disabled-lock prompt (type 1) takes priority over the missing-security-question
            // prompt (type 2). If neither applies, null is passed, which hides the header.
            if (!AppLockSettings.isAppLockEnabled(context)) {
                headerInfo = new HeaderInfo(1);
                headerInfo.iconRes = R.drawable.ic_vector_cry;
                headerInfo.title = context.getString(R.string.header_msg_enable_applock);
                headerInfo.description = context.getString(R.string.enable);
            } else if (!AppLockManager.getInstance(context).hasSecurityQuestion()) {
                headerInfo = new HeaderInfo(2);
                headerInfo.iconRes = R.drawable.ic_vector_warn_face;
                headerInfo.title = context.getString(R.string.header_msg_enable_reset_password);
                headerInfo.description = context.getString(R.string.set);
            }

            view.setHeader(headerInfo);
        }
    };

    @Override
    public void onAppLockChanged(final PackageItem packageItem) {
        AppListContract.View2 view = this.view;
        if (view == null) {
            return;
        }

        // The view drops the row only when unlockApp returns true, so a change that fails leaves
        // the list as it was.
        if (lockManager.unlockApp(packageItem.packageName)) {
            view.removeLockedApp(packageItem);
        }
    }

    @Override
    public void onAppUnlockChanged(final PackageItem packageItem) {
        AppListContract.View2 view = this.view;
        if (view == null) {
            return;
        }

        // Likewise the row is added only when lockApp reports success.
        if (lockManager.lockApp(packageItem.packageName)) {
            view.addLockedApp(packageItem);
        }
    }

    @Override
    public void onItemSelected(final SystemLockItem item) {
        AppListContract.View2 view = this.view;
        if (view == null) {
            return;
        }

        // 需要 READ_PHONE_STATE 权限时，申请权限
        if (item.lockItemId == 1 &&
                !runtimePermissionGuide.hasPermissions(requiredPermissions)) {
            runtimePermissionGuide.requestPermissions(requiredPermissions, new RuntimePermissionManager.ResultListener() {
                @Override
                public void onResult(boolean allGranted) {
                    if (allGranted) {
                        applyLockItem(item);
                    }
                }
            });
            return;
        }

        // Id 3, the app installer lock, is not applied while no security question is set; the
        // view asks for one instead.
        boolean noRecommendedApps = item.lockItemId == 3 &&
                !lockManager.hasSecurityQuestion();
        if (noRecommendedApps) {
            view.showSetSecurityQuestionDialog();
            return;
        }
        applyLockItem(item);
    }

    /**
     * Shared by the direct path and the permission callback. It re-reads the view because the
     * callback can arrive after the view has been dropped.
     */
    private void applyLockItem(SystemLockItem item) {
        AppListContract.View2 view = this.view;
        if (view == null) {
            return;
        }
        // The view marks the item only when LockItemManager reports that it applied the lock.
        if (lockedAppManager.applyLockItem(item)) {
            view.addLockedItem(item);
        }
    }

    @Override
    public void onItemDeselected(SystemLockItem item) {
        AppListContract.View2 view = this.view;
        if (view == null) {
            return;
        }
        boolean deselected = false;
        // Ids 1, 2 and 3 map to the incoming-call, recent-tasks and app-installer locks. Any other id
        // changes nothing and leaves the view untouched.
        switch (item.lockItemId) {
            case 1:
                // Deselecting writes the preference flag directly and treats the write as always
                // succeeding.
                lockedAppManager.lockPrefs.setIncomingCallLockEnabled(false);
                deselected = true;
                break;
            case 2:
                lockedAppManager.lockPrefs.setRecentTasksLockEnabled(false);
                deselected = true;
                break;
            case 3:
                lockedAppManager.lockPrefs.setInstallerLockEnabled(false);
                deselected = true;
                break;
            default:
                break;
        }
        if (deselected) {
            view.removeLockedItem(item);
        }
    }

    @Override
    public void onTargetSelected(HeaderInfo headerInfo) {
        AppListContract.View2 view = this.view;
        if (view == null) {
            return;
        }

        Context context = view.getContext();
        // Header type 1 turns app lock on and then starts monitoring, and type 2 opens the
        // security question screen. A null header or any other type does neither, yet the header
        // is still hidden below.
        if (headerInfo != null) {
            if (headerInfo.type == 1) {
                AppLockManager.getInstance(context).setAppLockEnabled(true);
                AppLockManager.getInstance(context).startMonitor();
            } else if (headerInfo.type == 2) {
                Intent modifySecurityQuestion = new Intent(context, SecurityQuestionActivity.class);
                context.startActivity(modifySecurityQuestion);
            }
        }

        // Hide header since it's clicked
        view.setHeader(null);
    }

    /**
     * EventBus delivers this only between onStart and onStop, and it keeps the masks in step with
     * the lock-enabled flag set in onStart.
     */
    @Subscribe
    public void onLockEnabledChangedEvent(FlagHolder event) {
        AppListContract.View2 view = this.view;
        if (view == null) {
            return;
        }
        view.setHideMasks(event.flag);
    }
}
