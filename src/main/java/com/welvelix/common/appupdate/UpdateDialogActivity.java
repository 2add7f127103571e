package com.welvelix.common.appupdate;

import android.content.DialogInterface;
import android.os.Bundle;

import com.welvelix.common.activity.DialogActivity;

public class UpdateDialogActivity extends DialogActivity {

    public static String EXTRA_VERSION_INFO = "version_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UpdateDialogFragmentInDialogActivity.newInstance((UpdateController.UpdateInfo) getIntent().getParcelableExtra(EXTRA_VERSION_INFO))
                .show(e(), "UpdateDialogFragmentInDialogActivity");
    }

    public static final class UpdateDialogFragmentInDialogActivity extends UpdateDialogFragment {

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            finishHostActivity();
        }
    }

}
