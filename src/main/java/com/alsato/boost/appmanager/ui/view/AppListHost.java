package com.alsato.boost.appmanager.ui.view;

import com.alsato.boost.appmanager.model.AppEntry;
import com.alsato.boost.appmanager.ui.adapter.AppListAdapter;

import java.util.List;

/**
 * The screen that hosts the app list tabs: the apps they show, the selection they share, and
 * whether the apps are still loading or usage access is missing.
 */
public interface AppListHost {
    boolean isLoading();

    boolean isPermissionNeeded();

    List<AppEntry> getAppItems();

    AppListAdapter.AppSelectionListener getAppSelectionListener();

    void onAppSelectionChanged();
}
