/*
 * Shows an update prompt for an UpdateInfo that newInstance stores in the fragment's arguments,
 * and acts on the user's choice. onCreateDialog reads that info back and builds the dialog. If the
 * version has description lines, it uses an inflated view with a list; otherwise it sets a plain
 * title and message. The positive button branches on updateMode: it opens a URL or the market,
 * starts a foreground download service, or hands an already downloaded APK to the installer. The
 * negative button records a skip when the controller allows one. onStart recolours that button
 * once the dialog has been shown.
 */
package com.welvelix.common.appupdate;

import dcmobile.welvelix.launcher.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welvelix.common.ui.MarketLinkUtils;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UpdateDialogFragment extends ThemedDialogFragment {
    /**
     * The list of the version's description lines (lv_update), as high as all its lines: the
     * dialog's content scrolls, where a list would show only its first row.
     */
    public static final class DescriptionListView extends ListView {
        public DescriptionListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The height spec is AT_MOST with the largest size that fits in a MeasureSpec. The top
            // two bits hold the mode, so Integer.MAX_VALUE >> 2 is the limit. Given that bound,
            // ListView measures every row and reports their summed height instead of one row's.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        }
    }

    /**
     * The info is kept under the key "versionInfo" in the arguments, so it is still there when the
     * fragment is re-created. onCreateDialog reads it back with the same key.
     */
    public static UpdateDialogFragment newInstance(UpdateController.UpdateInfo updateInfo) {
        UpdateDialogFragment dialogFragment = new UpdateDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("versionInfo", updateInfo);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each missing input (no arguments, no activity, or no parcelled UpdateInfo) falls back to
        // the base class's buildDialog() instead of the update dialog.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return buildDialog();
        }

        Activity activity = getActivity();
        if (activity == null) {
            return buildDialog();
        }

        final UpdateController.UpdateInfo updateInfo = bundle.getParcelable("versionInfo");
        if (updateInfo == null) {
            return buildDialog();
        }

        // The view is inflated here but is only used in the branch where there are description
        // lines.
        View view = View.inflate(getActivity(), R.layout.dialog_update, null);

        // DownloadBackground shows "Install" because its click installs the file already at
        // downloadedFilePath. Every other mode shows "Update".
        int positiveLabel = R.string.update;
        if (updateInfo.updateMode == UpdateController.UpdateMode.DownloadBackground) {
            positiveLabel = R.string.install;
        }
        ThemedDialogFragment.Builder builder
                = new ThemedDialogFragment.Builder(getActivity())
                .setCustomView(R.layout.dialog_title_view, null);
        builder = builder
                .setPositiveButton(positiveLabel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                UpdateController controller = UpdateController.getInstance();
                                // Clicking requires that UpdateController has been initialised
                                // with its update status; otherwise this throws.
                                if (controller.updateStatus == null) {
                                    throw new IllegalStateException("Not inited");
                                }

                                if (updateInfo == null) {
                                    return;
                                }
                                if (UpdateDialogFragment.this == null) {
                                    return;
                                }
                                Activity activity = UpdateDialogFragment.this.getActivity();
                                if (activity == null) {
                                    return;
                                }
                                // OpenUrl opens downloadUrl with ACTION_VIEW, and a missing
                                // handler is only logged. With no URL it opens this app's own
                                // package in the market, passing the negation of
                                // updateStatus.isEnabled() as the last argument.
                                if (updateInfo.updateMode == UpdateController.UpdateMode.OpenUrl) {
                                    if (!TextUtils.isEmpty(updateInfo.downloadUrl)) {
                                        // Open the url in browser
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.downloadUrl));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        try {
                                            UpdateDialogFragment.this.getActivity().startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            UpdateController.LOG.error("Exception when open url", e);
                                        }
                                    } else {
                                        // Show market
                                        Context applicationContext = activity.getApplicationContext();
                                        MarketLinkUtils.openAppInMarket(activity,
                                                applicationContext.getPackageName(),
                                                null,
                                                null,
                                                null,
                                                !controller.updateStatus.isEnabled());
                                    }
                                } else if (updateInfo.updateMode == UpdateController.UpdateMode.DownloadForeground) {
                                    // Both downloadUrl and md5 must be present. The target path is
                                    // derived from the URL and stored on updateInfo before the
                                    // service is started, so the service receives it with the rest
                                    // of the info.
                                    if (!TextUtils.isEmpty(updateInfo.downloadUrl) && !TextUtils.isEmpty(updateInfo.md5)) {
                                        Context applicationContext = activity.getApplicationContext();
                                        updateInfo.downloadedFilePath = UpdateController.getDownloadPath(
                                                applicationContext,
                                                updateInfo.downloadUrl);
                                        DownloadForegroundService4Update.start(applicationContext, updateInfo);
                                    } else {
                                        UpdateController.LOG.error("No downloadUrl or md5 information for update");
                                    }
                                } else if (updateInfo.updateMode == UpdateController.UpdateMode.DownloadBackground) {
                                    // The downloaded file is passed to the installer as an APK
                                    // MIME type through AndroidUtils.getFileUri.
                                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read
                                    // that URI.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(AndroidUtils.getFileUri(
                                            activity,
                                            new File(updateInfo.downloadedFilePath)),
                                            "application/vnd.android.package-archive");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    activity.startActivity(intent);
                                }
                            }
                        })
                .setNegativeButton(UpdateController.getInstance().canSkip(updateInfo) ? R.string.skip
                                : R.string.not_now,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                UpdateController controller = UpdateController.getInstance();
                                UpdateController.LOG.info("User clicked negative button");
                                if (UpdateDialogFragment.this != null && UpdateDialogFragment.this.getActivity() != null) {
                                    Context applicationContext = UpdateDialogFragment.this.getActivity().getApplicationContext();
                                    // A skippable version stores its versionCode as
                                    // "SkippedLatestVersionCode", clears the saved downloaded-APK
                                    // entry and deletes the whole download directory. Otherwise it
                                    // only logs, and the dialog closes as any AlertDialog button
                                    // does.
                                    if (controller.canSkip(updateInfo)) {
                                        UpdateController.LOG.info("Version is skippable, reset update info and delete downloaded file");
                                        controller.preferences.putLong(applicationContext, "SkippedLatestVersionCode", updateInfo.versionCode);
                                        UpdateController.clearDownloadedApk(applicationContext, controller.preferences);
                                        FileUtils.deleteRecursively(new File(UpdateController.getDownloadDir(applicationContext)));
                                        return;
                                    }
                                    UpdateController.LOG.info("Version is not skippable, do nothing");
                                    return;
                                }
                                UpdateController.LOG.error("dialogFragment or activity is null");
                            }
                        });

        // A null or empty descriptions array gives a plain title and message. One or more lines
        // switch to the custom view with the list.
        if (updateInfo.descriptions == null || updateInfo.descriptions.length <= 0) {
            String title = getString(R.string.update_title_with_version, updateInfo.versionName);
            String message = getString(R.string.dialog_message_update_new_version);

            builder.title = title;
            builder.message = message;
        } else {
            ListView listView = (ListView) view.findViewById(R.id.lv_update);
            // SimpleAdapter maps each row map's "ItemMessage" value onto
            // tv_list_item_update_content. There is one map per description, kept in array order.
            String[] strarray = {"ItemMessage"};
            final int[] intarray = {R.id.tv_list_item_update_content};
            List<HashMap<String, String>> updates = new ArrayList<>();
            for (String description : updateInfo.descriptions) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("ItemMessage", description);
                updates.add(hashMap);
            }
            SimpleAdapter itemAdapter = new SimpleAdapter(getActivity(),
                    updates,
                    R.layout.dialog_update_item,
                    strarray,
                    intarray);
            // Null data returns false, which leaves that view to SimpleAdapter's default binding.
            // Any other value returns true, so a view with a different id would be left unset.
            itemAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    if (data == null) {
                        return false;
                    }
                    if (view.getId() == R.id.tv_list_item_update_content) {
                        TextView txtView = (TextView) view;
                        String itemMsg = (String) data;
                        txtView.setText(itemMsg);
                    }
                    return true;
                }
            });
            listView.setAdapter(itemAdapter);

            // With the custom view, the versioned title goes into its own tv_title rather than
            // into builder.title.
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            String title = getString(R.string.update_title_with_version, updateInfo.versionName);
            tvTitle.setText(title);
            builder.customView = view;
        }

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The buttons exist only once the dialog is shown, which super.onStart() does. The cast
        // relies on builder.create() having produced an AlertDialog.
        Context context = getContext();
        if (context != null) {
            final AlertDialog dialog = (AlertDialog) getDialog();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(context, R.color.th_text_gray));
        }
    }
}
