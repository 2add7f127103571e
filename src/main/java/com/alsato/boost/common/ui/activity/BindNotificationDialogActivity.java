/*
 * A transparent activity whose only content is a non-cancelable dialog asking the user to grant
 * notification access. Tapping grant logs an event, opens the notification guide and sets a flag.
 * When the user returns, the fragment's onResume checks isNotificationGranted, logs the result and
 * shows a toast. Success finishes the host activity, and so does any dismissal of the dialog.
 */
package com.alsato.boost.common.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alsato.boost.common.PermissionGuideUtils;
import com.alsato.boost.res.R;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.activity.TransparentActivity;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;

public class BindNotificationDialogActivity extends TransparentActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, BindNotificationDialogActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The guide from PermissionGuideUtils is requested on each resume, and onDestroy requests
        // it again before teardown.
        PermissionGuideUtils.showPermissionGuide(this);
    }

    @Override
    protected void onDestroy() {
        PermissionGuideUtils.showPermissionGuide(this);
        super.onDestroy();
    }

    @Override
    protected final void setUpContent() {
        // The dialog is shown under the tag the fragment manager uses to find it.
        BindNotificationDialogFragment.newInstance().showDialog(this, "BindNotificationDialogFragment");
    }

    public static final class BindNotificationDialogFragment extends ThemedDialogFragment<BindNotificationDialogActivity> {

        /**
         * Set when the user taps grant; the next onResume reads and clears it to check whether
         * access was given.
         */
        private boolean grantRequested = false;

        View.OnClickListener grantClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AnalyticsManager.getInstance().sendEvent("click_bind_notification_confirmed", null);
                PermissionGuideUtils.showNotificationGuide(getActivity());
                grantRequested = true;
            }
        };

        public static BindNotificationDialogFragment newInstance() {
            BindNotificationDialogFragment fragment = new BindNotificationDialogFragment();
            // Back presses and outside taps do not close the dialog; only the negative button or
            // an explicit dismiss does.
            fragment.setCancelable(false);
            return fragment;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            ThemedDialogFragment.Builder builder = new ThemedDialogFragment.Builder(getContext())
                    .setTitle(R.string.dialog_title_bind_notification);
            builder.messageResId = R.string.dialog_msg_bind_notification;

            // The positive button gets a null listener here and its real listener in onShow: a
            // listener set directly on the button stops AlertDialog from dismissing itself, so the
            // dialog stays up while the user visits the guide.
            final AlertDialog dialog = builder
                    .setPositiveButton(R.string.grant, (DialogInterface.OnClickListener) null)
                    .setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            AnalyticsManager.getInstance().sendEvent("click_bind_notification_cancelled", null);
                        }
                    })
                    .create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public final void onShow(DialogInterface dialogInterface) {
                    Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (button != null) {
                        button.setOnClickListener(grantClickListener);
                    }
                }
            });
            return dialog;
        }

        @Override
        public final void onStart() {
            super.onStart();

            Context context = getContext();
            if (context == null) {
                return;
            }

            AlertDialog dialog = (AlertDialog) getDialog();
            // super.onStart has shown the dialog, so its buttons exist, and the negative button
            // set in onCreateDialog is not null.
            Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            cancelButton.setTextColor(ContextCompat.getColor(context, R.color.th_text_gray));
        }

        @Override
        public final void onResume() {
            super.onResume();

            PermissionGuideUtils.showPermissionGuide(getActivity());
            BindNotificationDialogActivity activity = (BindNotificationDialogActivity) getActivity();
            // Once detached from its activity, the fragment only dismisses itself.
            if (activity == null) {
                dismiss();
                return;
            }

            if (grantRequested) {
                // Cleared first so each grant tap is evaluated on one resume only.
                grantRequested = false;

                boolean granted = PermissionGuideUtils.isNotificationGranted((Context) activity);
                AnalyticsManager.getInstance().sendEvent(
                        "grand_bind_notification",
                        new AnalyticsManager.ParamBuilder().
                                put("result", granted ? "successful" : "failed").
                                params);
                // On failure the dialog stays open so the user can tap grant again.
                if (granted) {
                    Toast.makeText(getContext(), R.string.toast_grant_permission_succeed, Toast.LENGTH_LONG).show();
                    finishHostActivity();
                } else {
                    Toast.makeText(getContext(), R.string.toast_grant_permission_failed, Toast.LENGTH_LONG).show();
                }

            }
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Every dismissal, including the negative button's automatic one, finishes the host
            // activity.
            finishHostActivity();
        }
    }
}
