package com.welvelix.common.permissionguide.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import base.GuideDialogActivity;
import config.GuideConfigHolder;
import dialog.BaseDialogFragment;

/**
 * Host activity for the how-to guide dialog; it finishes when the dialog is dismissed.
 */
public class MiuiOldAndHuaweiNewAntiKilledGuideDialogActivity extends GuideDialogActivity {
    @Override
    public final void showGuideDialog() {
        HowToDoDialogFragment howToDoDialogFragment = new HowToDoDialogFragment();
        // Not cancelable, so back presses and outside taps cannot close the guide.
        howToDoDialogFragment.setCancelable(false);
        howToDoDialogFragment.showDialog(this, "HowToDoDialogFragment");
    }

    public static class HowToDoDialogFragment extends BaseDialogFragment.HostedDialogFragment<MiuiOldAndHuaweiNewAntiKilledGuideDialogActivity> {
        private final Runnable mRefreshGuideRunnable = new Runnable() {
            @Override
            public final void run() {
                throw null;
            }
        };

        @Override
        public final Dialog onCreateDialog(Bundle bundle) {
            GuideConfigHolder.getInstance();
            GuideConfigHolder.loadConfig();
            throw null;
        }

        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
            // Ends the host after dismissal. The null check skips a fragment that is no longer
            // attached.
            super.onDismiss(dialogInterface);
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public final void onStart() {
            super.onStart();
            throw null;
        }

        @Override
        public final void onStop() {
            throw null;
        }
    }
}
