/*
 * Reacts to changes of the disguise lock switch in DisguiseLockActivity. Each change updates the
 * bulk menu items, status text and mask, stores the new state in the settings, and sends an enable
 * or disable analytics event.
 */
package com.alsato.boost.applock.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.res.R;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.thinklist.ThinkToggleButton;

final class ToggleChangeListener implements ThinkToggleButton.ThinkToggleButtonListener {
    final DisguiseLockActivity activity;
    final TextView statusText;
    final View maskView;

    ToggleChangeListener(DisguiseLockActivity activity, TextView statusText, View maskView) {
        this.activity = activity;
        this.statusText = statusText;
        this.maskView = maskView;
    }

    @Override
    public final void onToggleChanged(boolean turnedOn) {
        // Unlike showApps, this passes only the switch state, so the bulk items show even when the
        // list is empty.
        activity.updateItemsEnabled(turnedOn);
        statusText.setText(turnedOn ? R.string.enabled : R.string.disabled);
        maskView.setVisibility(turnedOn ? View.GONE : View.VISIBLE);
        // Turning the switch on hides the mask and turning it off shows it, the same mapping
        // onCreate uses.
        AppLockSettings.getInstance(activity).setDisguiseLockEnabled(turnedOn);

        if (turnedOn) {
            AnalyticsManager.getInstance().sendEvent("enable_disguise_lock", null);
        } else {
            AnalyticsManager.getInstance().sendEvent("disable_disguise_lock", null);
        }
    }
}
