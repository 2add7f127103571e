/*
 * On the enable button, passes the adapter's selected apps to InitLockPatternActivity through its
 * start method, then finishes the setup screen so back does not return to it.
 */
package com.alsato.boost.applock.ui.activity;

import android.view.View;

final class InitAppLockEnableListener implements View.OnClickListener {
    final InitAppLockActivity activity;

    InitAppLockEnableListener(InitAppLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        InitLockPatternActivity.start(activity, activity.adapter.selectedApps);
        activity.finish();
    }
}
