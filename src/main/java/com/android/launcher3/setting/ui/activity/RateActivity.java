/*
 * Hosts the star-rating dialog in a dialog-styled activity: onCreate shows a
 * RateStarsDialogFragment under a fixed tag, a chosen rating reaches RateDialogFragment's handling
 * one posted message later, and any dismissal of the dialog finishes the activity.
 */
package com.android.launcher3.setting.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.launcher3.setting.ui.rate.RateDialogFragment;
import com.welvelix.common.activity.DialogActivity;

public class RateActivity extends DialogActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // If show() throws IllegalStateException because the state is already saved, no dialog
        // appears and this code does not finish the activity.
        try {
            // When a recreated activity already has the restored fragment under this tag, a second
            // dialog is not added.
            if (fragmentManager.findFragmentByTag("RateStarsDialogFragment") == null) {
                RateActivity.RateStarsDialogFragment rateStarsDialogFragment = new RateActivity.RateStarsDialogFragment();
                rateStarsDialogFragment.show(fragmentManager, "RateStarsDialogFragment");
            }

        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public static final class RateStarsDialogFragment extends RateDialogFragment {
        @Override
        protected final void onRated(final int stars) {
            // The activity is checked again when the posted message runs, because it may be gone
            // by then.
            new Handler().post(new Runnable() {
                @Override
                public final void run() {
                    FragmentActivity activity = RateStarsDialogFragment.this.getActivity();
                    if (activity == null) {
                        return;
                    }
                    RateStarsDialogFragment.super.onRated(stars);
                }
            });
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            Activity activity = this.getActivity();
            if (activity != null) {
                activity.finish();
            }

            super.onDismiss(dialog);
        }
    }
}
