/*
 * Shows a guide dialog whose message is picked by an integer index that travels from launch,
 * through the intent extra "SayWhat", into the fragment's arguments. setUpContent reads the index
 * and ends the activity at once if it is missing or negative; otherwise it shows
 * CommonGuideDialogFragment. The fragment maps the index to a string resource, formats it with the
 * app name and parses it as HTML. onStart and onStop report to PermissionGuideHelper; on stop it
 * gets a GuideStateCallback that can call launch again with the same index. Dismissing the dialog
 * finishes the host activity.
 */
package com.welvelix.common.permissionguide.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import com.welvelix.common.permissionguide.GuideAppInfo;
import com.welvelix.common.permissionguide.GuideManager;
import com.welvelix.common.permissionguide.R;
import com.welvelix.common.permissionguide.PermissionGuideHelper;
import com.welvelix.common.ui.activity.TransparentActivity;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;

/**
 * 按 sayWhatIndex 显示对应权限引导提示的对话框 Activity
 */
public class CommonGuideDialogActivity extends TransparentActivity {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context, such as the one
     * GuideStateCallback receives, because Android requires a new task when starting from outside
     * an activity. The index is stored under "SayWhat", the key setUpContent reads.
     */
    public static void launch(Context context, int sayWhatIndex) {
        Intent intent = new Intent(context, CommonGuideDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("SayWhat", sayWhatIndex);
        context.startActivity(intent);
    }

    @Override
    protected final void setUpContent() {
        // -1 is the fallback when the extra is absent, so a launch without an index, or with any
        // negative index, finishes without showing a dialog.
        int sayWhat = getIntent().getIntExtra("SayWhat", -1);
        if (sayWhat < 0) {
            finish();
            return;
        }
        CommonGuideDialogFragment dialogFragment = CommonGuideDialogFragment.newInstance(sayWhat);
        dialogFragment.showDialog(this, "CommonGuideDialogFragment");
    }

    public static final class CommonGuideDialogFragment extends ThemedDialogFragment {

        private static final String ARG_SAY_WHAT_INDEX = "say_what_index";

        /**
         * Set only in onCreateDialog from the arguments; onStop hands it to GuideState, so it
         * stays 0 if the dialog was never created.
         */
        private int sayWhatIndex = 0;

        public static CommonGuideDialogFragment newInstance(int sayWhatIndex) {
            CommonGuideDialogFragment fragment = new CommonGuideDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putInt(ARG_SAY_WHAT_INDEX, sayWhatIndex);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public final void onStart() {
            super.onStart();
            PermissionGuideHelper.onStart(getContext());
        }

        @Override
        public final void onStop() {
            Context context = getContext();
            if (context != null) {
                // The context check skips reporting once the fragment is detached. Passing the
                // index and the callback lets the helper reopen this same guide through
                // onShowGuide.
                PermissionGuideHelper.onStop(context, new PermissionGuideHelper.GuideState(sayWhatIndex), new GuideStateCallback());
            }
            super.onStop();
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // 关闭Activity
            Activity activity = getActivity();
            if (activity != null) {
                // Finishing is needed because the host is a transparent activity with no other
                // content; otherwise an empty screen would remain after the dialog closes.
                activity.finish();
            }
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            assert arguments != null;
            // Arguments rather than a constructor parameter carry the index, so it is still
            // available when the framework recreates the fragment.
            sayWhatIndex = arguments.getInt(ARG_SAY_WHAT_INDEX);

            // 根据 sayWhatIndex 选择提示文字
            int textRes = 0;
            // Indexes come in blocks that start at multiples of 16 (0–4, 16–21, 32–33, 48–50,
            // 64–66, 80–81, 96–97, 112, 128–129), and several share a text: 2, 16, 18 and 129 all
            // use dialog_msg_find_and_enable.
            switch (sayWhatIndex) {
                case 0:
                    textRes = R.string.th_dialog_msg_bind_notification;
                    break;
                case 1:
                    textRes = R.string.dialog_msg_how_to_enable_auto_start;
                    break;
                case 2:
                    textRes = R.string.dialog_msg_find_and_enable;
                    break;
                case 3:
                    textRes = R.string.dialog_msg_single_option_enable;
                    break;
                case 4:
                    textRes = R.string.dialog_msg_enable_on_this_page;
                    break;

                case 16:
                    textRes = R.string.dialog_msg_find_and_enable;
                    break;
                case 17:
                    textRes = R.string.dialog_msg_find_and_disable;
                    break;
                case 18:
                    textRes = R.string.dialog_msg_find_and_enable;
                    break;
                case 19:
                    textRes = R.string.dialog_msg_huawei_how_to_enable_camera;
                    break;
                case 20:
                    textRes = R.string.dialog_msg_huawei_how_to_enable_auto_start_above_emui8;
                    break;
                case 21:
                    textRes = R.string.dialog_msg_huawei_how_to_allow_background_running_above_emui8;
                    break;

                case 32:
                    textRes = R.string.dialog_msg_miui_how_to_allow_float_window;
                    break;
                case 33:
                    textRes = R.string.dialog_msg_miui_how_to_allow_float_window_on_lock_screen;
                    break;

                case 48:
                    textRes = R.string.dialog_msg_oppo_how_to_allow_float_window;
                    break;
                case 49:
                    textRes = R.string.dialog_msg_oppo_how_to_enable_auto_start;
                    break;
                case 50:
                    textRes = R.string.dialog_msg_oppo_how_to_enable_call;
                    break;

                case 64:
                    textRes = R.string.dialog_msg_vivo_how_to_allow_float_window;
                    break;
                case 65:
                    textRes = R.string.dialog_msg_vivo_how_to_enable_auto_start;
                    break;
                case 66:
                    textRes = R.string.dialog_msg_vivo_how_to_allow_float_window_on_lock_screen;
                    break;

                case 80:
                    textRes = R.string.dialog_msg_samsung_s8_how_to_enable_background_running;
                    break;
                case 81:
                    textRes = R.string.dialog_msg_samsung_other_how_to_enable_background_running;
                    break;

                case 96:
                    textRes = R.string.dialog_msg_meizu_how_to_allow_float_window;
                    break;
                case 97:
                    textRes = R.string.dialog_msg_meizu_how_to_enable_auto_start;
                    break;

                case 112:
                    textRes = R.string.dialog_msg_smartisan_how_to_allow_float_window;
                    break;

                case 128:
                    textRes = R.string.dialog_msg_oneplus_how_to_allow_background_running;
                    break;
                case 129:
                    textRes = R.string.dialog_msg_find_and_enable;
                    break;
            }

            GuideAppInfo appInfo = GuideManager.getInstance().getAppInfo();
            Builder builder = new Builder(getActivity());
            builder.titleIcon = appInfo.getIcon();
            builder = builder.setTitle(R.string.dialog_title_how_to_do);
            // The app name is the format argument for every message, and the HTML markup in the
            // string is rendered. For example, index 1 picks dialog_msg_how_to_enable_auto_start,
            // filled with the app name and turned into styled text.
            builder.message = Html.fromHtml(getString(textRes, appInfo.getAppName()));
            // No click listener is attached, so closing the dialog in any way reaches onDismiss,
            // which ends the activity.
            return builder.setPositiveButton(R.string.got_it, (DialogInterface.OnClickListener) null).create();
        }
    }

    /**
     * Receives the helper's guide-state callback and reopens this activity with the index stored
     * in the state, the same index onStop put there.
     */
    private static final class GuideStateCallback implements PermissionGuideHelper.GuideListener {

        @Override
        public void onShowGuide(Context context, PermissionGuideHelper.GuideState state) {
            launch(context, state.sayWhatIndex);
        }
    }
}
