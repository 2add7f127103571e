/*
 * Hosts a single themed dialog inside a transparent activity. setUpContent shows the fragment, and
 * the fragment finishes its host both when the positive button is pressed and when the dialog is
 * dismissed, so closing the dialog either way also closes the activity.
 */
package com.alsato.boost.applock.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.alsato.boost.res.R;

import com.welvelix.common.ui.activity.TransparentActivity;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;

public class EnableCameraPermissionTipDialogActivity extends TransparentActivity {

    @Override
    protected final void setUpContent() {
        EnableCameraPermissionTipDialogFragment dialogFragment =
                EnableCameraPermissionTipDialogFragment.newInstance();
        // The tag string names the fragment instance when it is shown.
        dialogFragment.showDialog(
                this,
                "EnableCameraPermissionTipDialogFragment"
        );
    }

    /**
     * Static nested fragment, so it holds no reference to an outer activity instance and reaches
     * its host only through finishHostActivity.
     */
    public static final class EnableCameraPermissionTipDialogFragment
            extends ThemedDialogFragment {

        public static EnableCameraPermissionTipDialogFragment newInstance() {
            return new EnableCameraPermissionTipDialogFragment();
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Finishing here covers dismissals other than the button, such as back, if the dialog
            // allows them.
            finishHostActivity();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            final ThemedDialogFragment.Builder builder =
                    new ThemedDialogFragment.Builder(getContext())
                            .setTitle(R.string.dialog_title_how_to_do);
            builder.messageResId = R.string.dialog_message_enable_camera_permission;
            return builder.setPositiveButton(
                    R.string.got_it,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Finishes the host straight from the button instead of waiting for
                            // onDismiss.
                            finishHostActivity();
                        }
                    }
            ).create();
        }
    }
}
