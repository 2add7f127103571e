/*
 * Hosts the update dialog in its own activity and closes the activity when the dialog is
 * dismissed.
 */
package com.welvelix.common.appupdate;

import android.content.DialogInterface;
import android.os.Bundle;

import com.welvelix.common.activity.DialogActivity;

public class UpdateDialogActivity extends DialogActivity {

    public static String EXTRA_VERSION_INFO = "version_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the dialog already shown, so the dialog is
        // added only when there is no saved state, which avoids a second copy.
        if (savedInstanceState == null) {
            UpdateDialogFragmentInDialogActivity.newInstance((UpdateController.UpdateInfo) getIntent().getParcelableExtra(EXTRA_VERSION_INFO))
                    .show(getSupportFragmentManager(), "UpdateDialogFragmentInDialogActivity");
        }
    }

    public static final class UpdateDialogFragmentInDialogActivity extends UpdateDialogFragment {

        public static UpdateDialogFragmentInDialogActivity newInstance(UpdateController.UpdateInfo updateInfo) {
            UpdateDialogFragmentInDialogActivity dialogFragment = new UpdateDialogFragmentInDialogActivity();
            Bundle bundle = new Bundle();
            // The UpdateInfo from the activity's version_info extra is passed on under the
            // versionInfo argument key.
            bundle.putParcelable("versionInfo", updateInfo);
            dialogFragment.setArguments(bundle);
            return dialogFragment;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Finishing the host keeps the otherwise empty dialog activity from staying on screen
            // after the dialog closes.
            finishHostActivity();
        }
    }

}
