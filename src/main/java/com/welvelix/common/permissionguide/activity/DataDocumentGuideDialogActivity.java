/*
 * Shows a dialog with a title, a guide picture and a message over a transparent activity, and
 * finishes that activity once the dialog is dismissed.
 */
package com.welvelix.common.permissionguide.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.welvelix.common.ui.activity.TransparentActivity;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;

import dcmobile.welvelix.launcher.R;

public class DataDocumentGuideDialogActivity extends TransparentActivity {
    @Override
    protected final void setUpContent() {
        // This fragment is left cancelable, so a back press or an outside tap also dismisses it
        // and reaches onDismiss.
        new DocumentGuideDialogFragment().showDialog(this, "DocumentGuideDialogFragment");
    }

    public static class DocumentGuideDialogFragment extends ThemedDialogFragment<DataDocumentGuideDialogActivity> {
        @Override
        public final Dialog onCreateDialog(Bundle bundle) {
            // The host activity serves as the Context for the builder, the drawable and the string
            // lookup.
            Context activity = getActivity();
            ThemedDialogFragment.Builder builder = new ThemedDialogFragment.Builder(activity);
            builder.setTitle(R.string.dialog_title_how_to_do);
            builder.titleImage = ContextCompat.getDrawable(activity, R.drawable.img_document_access_guide);
            builder.message = activity.getString(R.string.dialog_msg_click_bottom_button);
            builder.setPositiveButton(R.string.ok, null);
            return builder.create();
        }

        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
            // Finishing after the dialog closes keeps the transparent activity from staying open,
            // invisible, over the previous screen.
            super.onDismiss(dialogInterface);
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
