/*
 * Declares what an app list screen exposes: loading display, permission and scan state, loaded
 * entries and a selection listener.
 */
package com.alsato.boost.appmanager.ui.view;

import com.alsato.boost.appmanager.model.AppEntry;
import com.alsato.boost.appmanager.ui.adapter.AppListAdapter;

import java.util.List;

public interface AppManagerView {
    void showLoading();

    boolean hasPermission();

    boolean isScanning();

    List<AppEntry> getAppItems();

    AppListAdapter.AppSelectionListener getAppAdapter();

}
