/*
 * Title bar action for the deselect-all menu item of DisguiseLockActivity; choosing it asks the
 * presenter to run disableAllDisguise.
 */
package com.alsato.boost.applock.ui.activity;

import com.welvelix.common.ui.view.TitleBar;

final class DeselectAllItemAction implements TitleBar.ItemActionListener {
    final DisguiseLockActivity activity;

    DeselectAllItemAction(DisguiseLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAction() {
        activity.getPresenter().disableAllDisguise();
    }
}
