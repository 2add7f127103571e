/*
 * Shows a non-cancelable guide dialog in a transparent activity. The message joins two HTML
 * resources, each formatted with the app name, with a line break. The custom header shows the app
 * screenshot and the app icon over a panel tinted with the app's background colour, all read from
 * GuideManager's GuideAppInfo. Dismissing the dialog finishes the host activity.
 */
package com.welvelix.common.permissionguide.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.welvelix.common.permissionguide.GuideAppInfo;
import com.welvelix.common.permissionguide.GuideManager;
import com.welvelix.common.permissionguide.R;
import com.welvelix.common.ui.activity.TransparentActivity;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;

public class OppoAntiKilledGuideDialogActivity extends TransparentActivity {

    @Override
    protected final void setUpContent() {
        OppoAntiKilledGuideDialogFragment dialogFragment = OppoAntiKilledGuideDialogFragment.newInstance();
        dialogFragment.showDialog(this, "HowToDoDialogFragment");
    }

    public static final class OppoAntiKilledGuideDialogFragment extends ThemedDialogFragment {

        public static OppoAntiKilledGuideDialogFragment newInstance() {
            OppoAntiKilledGuideDialogFragment fragment = new OppoAntiKilledGuideDialogFragment();
            // Not cancelable, so only the positive button can close the dialog.
            fragment.setCancelable(false);
            return fragment;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // 关闭Activity
            Activity activity = getActivity();
            if (activity != null) {
                // Finishing the transparent host is what ends the guide once the dialog is gone.
                activity.finish();
            }
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            final GuideAppInfo appInfo = GuideManager.getInstance().getAppInfo();
            String appName = appInfo.getAppName();
            String html1 = getString(R.string.dialog_msg_oppo_how_to_anti_killed_1, appName);
            String html2 = getString(R.string.dialog_msg_oppo_how_to_anti_killed_2, appName);
            // "<br>" keeps the two formatted texts on separate lines after Html.fromHtml, which
            // ignores newline characters.
            String html = html1 + "<br>" + html2;
            Builder builder = new Builder(getContext())
                    .setCustomView(R.layout.dialog_title_anti_killed_oppo, new Builder.CustomViewCallback() {
                        @Override
                        public void onViewInflated(View view) {
                            ImageView backgroundImageView = view.findViewById(R.id.iv_background_panel);
                            // Tints the panel image with the app's background colour.
                            backgroundImageView.setColorFilter(appInfo.getBackgroundColor());

                            ImageView screenView = view.findViewById(R.id.iv_app);
                            screenView.setImageDrawable(appInfo.getScreenshot());

                            ImageView iconView = view.findViewById(R.id.iv_app_icon);
                            // Unlike the similar Huawei, Meizu and OnePlus guides, this header
                            // also shows the app icon.
                            iconView.setImageDrawable(appInfo.getIcon());
                        }
                    });
            // The big title style is assigned before create so the large header is rendered.
            builder.titleStyle = TitleStyle.BIG;
            builder = builder.setTitle(R.string.dialog_title_how_to_anti_killed);
            builder.message = Html.fromHtml(html);
            return builder.setPositiveButton(R.string.got_it, (DialogInterface.OnClickListener) null).create();
        }
    }
}
