package com.welvelix.license.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.license.R;

/**
 * The Pro upgrade screen's dialogs: each shows its message with an OK button, and OK runs
 * onConfirm.
 */
public final class LicenseDialogFragment {

    private LicenseDialogFragment() {
    }

    /** Dismisses the dialog shown under the tag, if there is one. */
    public static void dismiss(FragmentActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    abstract static class MessageDialog extends ThemedDialogFragment<FragmentActivity> {
        private final int titleRes;
        private final int messageRes;

        MessageDialog(int titleRes, int messageRes) {
            this.titleRes = titleRes;
            this.messageRes = messageRes;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ThemedDialogFragment.Builder builder = new ThemedDialogFragment.Builder(getActivity())
                    .setTitle(titleRes)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onConfirm();
                        }
                    });
            builder.messageResId = messageRes;
            return builder.create();
        }

        protected void onConfirm() {
        }
    }

    public static class NonCancelableDialogBase extends MessageDialog {
        public NonCancelableDialogBase() {
            super(R.string.dialog_title_license_upgraded, R.string.dialog_msg_license_upgraded);
        }
    }

    public static class ReloadDialogBase extends MessageDialog {
        public ReloadDialogBase() {
            super(R.string.attention, R.string.dialog_msg_already_purchased);
        }
    }

    public static class BillingDialogBase extends MessageDialog {
        public BillingDialogBase() {
            super(R.string.attention, R.string.dialog_msg_billing_unavailable);
        }
    }

    public static class GpDialogBase extends MessageDialog {
        public GpDialogBase() {
            super(R.string.attention, R.string.dialog_msg_gp_unavailable);
        }
    }

    public static class FinishDialogBase extends MessageDialog {
        public FinishDialogBase() {
            super(R.string.attention, R.string.dialog_msg_price_load_failed);
        }
    }
}
