/*
 * Shows a non-cancelable confirmation dialog for a list of leftover file paths received as a
 * parcelable intent extra, hosted by a transparent activity that exists only to carry the dialog.
 * The activity passes the list on to the fragment under the same "residual_files_info" key. The
 * fragment builds its prompt from the list's key, and on Clean it deletes every path, stores the
 * clean time and opens the completion dialog activity. Every way out of the dialog (Cancel, Clean
 * or dismissal) finishes the host activity, so no empty transparent screen stays behind.
 */
package com.alsato.boost.junkclean.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.junkclean.JunkCleanPrefs;
import com.alsato.boost.junkclean.model.JunkPathList;
import com.alsato.boost.junkclean.util.JunkCleanUtil;
import com.alsato.boost.res.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.activity.TransparentActivity;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;

import java.io.File;

public class DeleteResidualFilesDialogActivity extends TransparentActivity {
    private static final ThLogger logger = ThLogger.forClass(DeleteResidualFilesDialogActivity.class);

    @Override
    protected final void setUpContent() {
        JunkPathList junkPathList = getIntent().getParcelableExtra("residual_files_info");
        // Without the list there is nothing to show or delete, so the host closes at once instead
        // of opening an empty dialog.
        if (junkPathList == null) {
            logger.error("residualFilesInfo is null");
            finish();
            return;
        }

        DeleteResidualFilesDialogFragment fragment = DeleteResidualFilesDialogFragment.newInstance(
                junkPathList);
        fragment.showDialog(this, "DeleteResidualFilesDialogFragment");
    }

    public static final class DeleteResidualFilesDialogFragment extends ThemedDialogFragment {

        public static DeleteResidualFilesDialogFragment newInstance(JunkPathList junkPathList) {
            DeleteResidualFilesDialogFragment fragment = new DeleteResidualFilesDialogFragment();
            // Back presses and outside touches cannot dismiss the dialog, so it only closes
            // through its own buttons.
            fragment.setCancelable(false);
            Bundle args = new Bundle();
            args.putParcelable("residual_files_info", junkPathList);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            // Finishing here covers dismissals that don't come from the two buttons, which finish
            // the host themselves.
            finishHostActivity();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            assert arguments != null;
            final JunkPathList junkPathList = arguments.getParcelable("residual_files_info");

            View view = View.inflate(getContext(), R.layout.dialog_common_tip, null);

            // Set image
            ImageView customImageView = view.findViewById(R.id.iv_tip);
            customImageView.setImageResource(R.drawable.img_vector_residual_files);

            // Hide app icon
            view.findViewById(R.id.iv_app_icon).setVisibility(View.GONE);

            // Set desc text
            TextView textView = view.findViewById(R.id.tv_desc);
            assert junkPathList != null;
            // An empty or null key falls back to the generic title; otherwise the key is inserted
            // into a formatted string that is then parsed as HTML.
            if (TextUtils.isEmpty(junkPathList.key)) {
                textView.setText(R.string.title_common_delete_residual_files);
            } else {
                textView.setText(Html.fromHtml(getString(R.string.title_delete_residual_files,
                        junkPathList.key)));
            }

            Button cancelButton = view.findViewById(R.id.btn_negative);
            cancelButton.setText(R.string.cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishHostActivity();
                }
            });

            Button cleanButton = view.findViewById(R.id.btn_positive);
            cleanButton.setText(R.string.clean);
            cleanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getContext();
                    // The context is taken before the host is finished; when the fragment has no
                    // context this returns null and the click does nothing.
                    if (context == null) {
                        return;
                    }

                    finishHostActivity();

                    // The leftover files are deleted and the residual clean time recorded before
                    // the completion dialog opens.
                    if (junkPathList.paths != null) {
                        for (String path : junkPathList.paths) {
                            JunkCleanUtil.deleteFile(new File(path));
                        }
                    }
                    JunkCleanPrefs.setLastCleanResidualJunkTime(context, System.currentTimeMillis());

                    Intent intent = new Intent("action_clean_residual_files");
                    intent.setClass(getContext(), CleanCommonDialogActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            Builder builder = new Builder(getContext());
            builder.titleAreaMode = 8;
            builder.customView = view;

            return builder.create();
        }
    }
}
