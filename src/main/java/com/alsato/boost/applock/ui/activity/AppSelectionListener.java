/*
 * Forwards selection events from the disguise list to the DisguiseLockActivity presenter. A
 * selected entry goes to disguiseApp and a deselected one goes to undisguiseApp.
 */
package com.alsato.boost.applock.ui.activity;

import com.alsato.boost.applock.model.AppEntry;
import com.alsato.boost.applock.ui.adapter.LockedAppAdapter;

final class AppSelectionListener implements LockedAppAdapter.SelectionListener {
    final DisguiseLockActivity activity;

    AppSelectionListener(DisguiseLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AppEntry appEntry) {
        activity.getPresenter().disguiseApp(appEntry);
    }

    @Override
    public final void onItemDeselected(AppEntry appEntry) {
        activity.getPresenter().undisguiseApp(appEntry);
    }
}
