/*
 * Asks the user whether to delete one APK file and, after deleting, opens the common clean dialog.
 * The transparent host copies the app name, path, size and update flag from its intent into the
 * arguments of a non-cancelable dialog fragment. The fragment shows a message chosen by the update
 * flag, the icon read from the APK archive, and Cancel and Delete buttons. Delete removes the file
 * and starts CleanCommonDialogActivity with the "action_clean_apk" action. Cancel, Delete and
 * dismissal all finish the host activity.
 */
package com.alsato.boost.junkclean.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.res.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.activity.TransparentActivity;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.util.UrlEncoder;

import java.io.File;

public class DeleteApkDialogActivity extends TransparentActivity {
    private static final ThLogger logger = ThLogger.forClass(DeleteApkDialogActivity.class);

    @Override
    protected final void setUpContent() {
        Intent intent = getIntent();
        String appName = intent.getStringExtra("app_name");
        String apkFilePath = intent.getStringExtra("apk_path");
        // A missing size defaults to 0 and a missing update flag to false, which selects the
        // installed-APK wording.
        long apkSize = intent.getLongExtra("apk_size", 0);
        boolean isNewApk =intent.getBooleanExtra("is_update", false);

        Bundle bundle = new Bundle();
        bundle.putString("app_name", appName);
        bundle.putString("apk_path", apkFilePath);
        bundle.putLong("apk_size", apkSize);
        bundle.putBoolean("is_update", isNewApk);

        DeleteApkDialogFragment fragment = DeleteApkDialogFragment.newInstance();
        fragment.setArguments(bundle);
        fragment.showDialog(this, "DeleteResidualFilesDialogFragment");
    }

    public static final class DeleteApkDialogFragment extends ThemedDialogFragment {
        public static DeleteApkDialogFragment newInstance() {
            DeleteApkDialogFragment fragment = new DeleteApkDialogFragment();
            // Not cancelable, so back presses and outside touches do not close it; the user must
            // pick a button.
            fragment.setCancelable(false);
            return fragment;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            finishHostActivity();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            assert bundle != null;
            String appName = bundle.getString("app_name");
            final String path = bundle.getString("apk_path");
            long apkSize = bundle.getLong("apk_size");
            boolean isNewApk = bundle.getBoolean("is_update");

            // The message below uses the updated-APK or installed-APK string with the app name and
            // formatted size, parsed as HTML so the resource can carry markup.
            View view = View.inflate(getContext(), R.layout.dialog_common_tip, null);

            ((ImageView) view.findViewById(R.id.iv_tip)).setImageResource(R.drawable.img_vector_junk_apk);
            ((TextView) view.findViewById(R.id.tv_desc)).setText(Html.fromHtml(isNewApk ?
                    getString(R.string.title_delete_updated_apk, appName, UrlEncoder.formatFileSize(apkSize)) :
                    getString(R.string.title_delete_installed_apk, appName, UrlEncoder.formatFileSize(apkSize))));

            ImageView iconImageView = (ImageView) view.findViewById(R.id.iv_app_icon);

            Context context = getActivity().getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            // Without a package manager or a path the icon view keeps its layout image.
            if (packageManager != null && path != null) {
                // Reads the package info straight from the APK file, which need not be installed.
                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path,
                        PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    // Both source paths are pointed at the APK so getApplicationIcon loads the
                    // icon from the archive.
                    appInfo.sourceDir = path;
                    appInfo.publicSourceDir = path;
                    iconImageView.setImageDrawable(packageManager.getApplicationIcon(appInfo));
                } else {
                    // A file that cannot be parsed gets the placeholder icon.
                    iconImageView.setImageResource(R.drawable.ic_vector_default_placeholder);
                }
            }

            Button cancelButton = (Button) view.findViewById(R.id.btn_negative);
            cancelButton.setText(R.string.cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishHostActivity();
                }
            });

            Button deleteButton = (Button) view.findViewById(R.id.btn_positive);
            deleteButton.setText(R.string.delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null path or a missing file skips deletion and a failed delete is only
                    // logged; in every case the completion dialog still follows.
                    if (path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            boolean result = file.delete();
                            if (!result) {
                                logger.error("Delete file failed, path: " + path);
                            }
                        }
                    }

                    // Shows the APK completion dialog and its ad; the action string must match the
                    // one CleanCommonDialogActivity compares against.
                    Intent intent = new Intent(getContext(), CleanCommonDialogActivity.class);
                    intent.setAction("action_clean_apk");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    // The host finishes right after, so only the completion dialog remains.
                    finishHostActivity();
                }
            });

            ThemedDialogFragment.Builder builder = new ThemedDialogFragment.Builder(getContext());
            builder.titleAreaMode = 8;
            builder.customView = view;
            return builder.create();
        }
    }
}
