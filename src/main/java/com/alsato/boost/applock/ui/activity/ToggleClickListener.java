/*
 * Flips the DisguiseLockActivity switch on a click: an on switch is turned off and an off switch
 * is turned on, with the state read through isOn.
 */
package com.alsato.boost.applock.ui.activity;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
    final DisguiseLockActivity activity;

    ToggleClickListener(DisguiseLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.toggleButton.isOn()) {
            activity.toggleButton.setToggleOff();
        } else {
            activity.toggleButton.setToggleOn();
        }
    }
}
