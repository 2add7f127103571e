package com.alsato.boost.applock.ui.view2;

import android.content.Context;

import com.alsato.boost.applock.model.PackageItem;
import com.alsato.boost.applock.ui.adapter.HeaderInfo;
import com.alsato.boost.applock.ui.adapter.ListItemBase;
import com.alsato.boost.applock.ui.adapter.SystemLockItem;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

import java.util.List;
import java.util.Set;

/**
 * Pairs the app list view with its presenter so that each side depends only on these interfaces.
 */
public interface AppListContract {
    interface View2 extends BaseView {
        /**
         * Show the app list together with the locked apps and locked system items
         * @param apps list items
         * @param lockedApps locked packages
         * @param lockedItems locked system items
         */
        void showApps(List<ListItemBase> apps, Set<PackageItem> lockedApps, Set<SystemLockItem> lockedItems);

        /**
         * Mark a package as locked in the app list
         */
        void addLockedApp(PackageItem pkgItem);

        /**
         * Unmark a locked package in the app list
         */
        void removeLockedApp(PackageItem pkgItem);

        /**
         * Mark a system item as locked in the app list
         */
        void addLockedItem(SystemLockItem item);

        /**
         * Unmark a locked system item in the app list
         */
        void removeLockedItem(SystemLockItem item);

        /**
         * Show the given header, or clear it when null
         */
        void setHeader(HeaderInfo headerInfo);

        /**
         * Set whether the list hides its masks
         */
        void setHideMasks(boolean hidden);

        /**
         * Display a dialog asking users to set up their security questions first
         */
        void showSetSecurityQuestionDialog();

        /**
         * Lets the presenter reach a Context through the view.
         */
        Context getContext();
    }

    interface Presenter extends BasePresenter<View2> {
        /**
         * Called when an app is deselected for locking
         */
        void onAppUnlockChanged(PackageItem item);

        /**
         * Called when an app is selected for locking
         */
        void onAppLockChanged(PackageItem item);

        /**
         * Called with the header the user tapped in the list.
         */
        void onTargetSelected(HeaderInfo headerInfo);

        /**
         * Counterpart of onAppUnlockChanged for system lock items instead of packages.
         */
        void onItemDeselected(SystemLockItem item);

        /**
         * Counterpart of onAppLockChanged for system lock items instead of packages.
         */
        void onItemSelected(SystemLockItem item);
    }
}
