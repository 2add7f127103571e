/*
 * Closes the app lock setup screen when its title bar back button is clicked, without passing the
 * selection on.
 */
package com.alsato.boost.applock.ui.activity;

import android.view.View;

final class InitAppLockCloseListener implements View.OnClickListener {
    final InitAppLockActivity activity;

    InitAppLockCloseListener(InitAppLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
