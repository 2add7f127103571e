/*
 * Ends the disguise guide on a long press of its OK button. If the guide was opened with the
 * open-after flag, it first starts DisguiseLockActivity and, unless the tip was already marked
 * shown, shows a toast naming the feature. In every case it then marks the tip as shown and
 * finishes the guide.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.res.R;

final class GuideOkLongClickListener implements View.OnLongClickListener {
    final DisguiseLockGuideActivity activity;

    GuideOkLongClickListener(DisguiseLockGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        if (activity.openDisguiseLockAfterDone) {
            final Intent intent = new Intent(activity, DisguiseLockActivity.class);
            activity.startActivity(intent);

            // Toast
            final boolean hasShownDisguiseGuide =
                    AppLockSettings.isDisguiseTipShown(activity);
            if (!hasShownDisguiseGuide) {
                final String ok = activity.getString(R.string.title_disguise);

                final String msg = activity.getString(
                        R.string.toast_disguise_lock_enabled,
                        ok
                );
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        }
        // Marked even when the flag is off, so a later flagged finish shows no toast.
        AppLockSettings.markDisguiseTipShown(activity);
        activity.finish();
        // Returning true consumes the long press.
        return true;
    }
}
