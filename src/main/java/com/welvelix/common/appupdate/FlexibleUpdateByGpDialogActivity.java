/*
 * Shows an update dialog over an otherwise empty activity. onCreate sets a bare LinearLayout as
 * the content and shows UpdateByGpDialogFragment on first creation. The fragment wires its OK and
 * Cancel buttons to DialogClickListener instances tagged 0 and 1. Dismissing the dialog finishes
 * the activity, so closing the dialog also closes the screen.
 */
package com.welvelix.common.appupdate;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.welvelix.common.ui.dialog.ThemedDialogFragment;

import dcmobile.welvelix.launcher.R;
import update.ActivityClickListener;
import update.DialogClickListener;

public class FlexibleUpdateByGpDialogActivity extends AppCompatActivity {
    public static final int DEFAULT_FLAG = 0;

    public static class UpdateByGpDialogFragment extends ThemedDialogFragment<FlexibleUpdateByGpDialogActivity> {
        public static final int STYLE_FLAG = 0;

        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
            Activity activity = getActivity();
            // Skipping an activity that is already finishing means a dismiss caused by the
            // activity closing does not call finish a second time.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            super.onDismiss(dialogInterface);
        }

        @Override
        public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            View inflate = layoutInflater.inflate(R.layout.dialog_update_by_gp_flexible, viewGroup, false);
            ((AppCompatButton) inflate.findViewById(R.id.btn_ok)).setOnClickListener(new DialogClickListener(this, 0));
            ((AppCompatButton) inflate.findViewById(R.id.btn_cancel)).setOnClickListener(new DialogClickListener(this, 1));
            return inflate;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LinearLayout linearLayout = new LinearLayout(this);
        // Taps on the empty content area go to ActivityClickListener with tag 0.
        linearLayout.setOnClickListener(new ActivityClickListener(this, 0));
        setContentView(linearLayout);
        // A saved state means the fragment manager restores the dialog itself, so showing it only
        // on first creation avoids a second copy after recreation, such as on rotation.
        if (bundle == null) {
            new UpdateByGpDialogFragment().showDialog(this, "UpdateByGpFlexibleDialogFragment");
        }
    }
}
