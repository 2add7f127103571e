/*
 * Title bar select-all action of DisguiseLockActivity; it only calls the presenter's
 * loadDisguisedApps.
 */
package com.alsato.boost.applock.ui.activity;

import com.welvelix.common.ui.view.TitleBar;

final class SelectAllItemAction implements TitleBar.ItemActionListener {
    final DisguiseLockActivity activity;

    SelectAllItemAction(DisguiseLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAction() {
        activity.getPresenter().loadDisguisedApps();
    }
}
