/*
 * Closes DisguiseLockActivity when its title bar back button is clicked, by finishing the activity
 * it was built with.
 */
package com.alsato.boost.applock.ui.activity;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final DisguiseLockActivity activity;

    CloseClickListener(DisguiseLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
