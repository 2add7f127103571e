/*
 * Shows a non-cancelable guide dialog in a transparent activity. The message joins two HTML
 * resources with a line break, and both resources are formatted with the app name. A custom title
 * layout shows the app screenshot over a panel tinted with the app's background colour, both from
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

public class MeizuAntiKilledGuideDialogActivity extends TransparentActivity {

    @Override
    protected final void setUpContent() {
        MeizuAntiKilledGuideDialogFragment dialogFragment = MeizuAntiKilledGuideDialogFragment.newInstance();
        dialogFragment.showDialog(this, "HowToDoDialogFragment");
    }

    public static final class MeizuAntiKilledGuideDialogFragment extends ThemedDialogFragment {

        public static MeizuAntiKilledGuideDialogFragment newInstance() {
            MeizuAntiKilledGuideDialogFragment fragment = new MeizuAntiKilledGuideDialogFragment();
            // Not cancelable, so back and outside touches are ignored and only the button closes
            // the dialog.
            fragment.setCancelable(false);
            return fragment;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // 关闭Activity
            Activity activity = getActivity();
            if (activity != null) {
                // Finishes the transparent host, which has no content of its own once the dialog
                // is gone.
                activity.finish();
            }
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            final GuideAppInfo appInfo = GuideManager.getInstance().getAppInfo();
            String appName = appInfo.getAppName();
            String html1 = getString(R.string.dialog_msg_meizu_how_to_anti_killed_1, appName);
            String html2 = getString(R.string.dialog_msg_meizu_how_to_anti_killed_2, appName);
            // Html.fromHtml treats newlines as spaces, so "<br>" is what separates the two
            // paragraphs. Unlike the similar Huawei and OnePlus guides, both halves here take the
            // app name as a format argument.
            String html = html1 + "<br>" + html2;
            Builder builder = new Builder(getContext())
                    .setCustomView(R.layout.dialog_title_anti_killed_meizu, new Builder.CustomViewCallback() {
                        @Override
                        public void onViewInflated(View view) {
                            ImageView backgroundImageView = view.findViewById(R.id.iv_background_panel);
                            // Tints the panel drawable with the app's background colour.
                            backgroundImageView.setColorFilter(appInfo.getBackgroundColor());

                            ImageView screenView = view.findViewById(R.id.iv_app);
                            screenView.setImageDrawable(appInfo.getScreenshot());
                        }
                    });
            // The big title style must be set before create so the large header layout is used.
            builder.titleStyle = TitleStyle.BIG;
            builder = builder.setTitle(R.string.dialog_title_how_to_anti_killed);
            builder.message = Html.fromHtml(html);
            return builder.setPositiveButton(R.string.got_it, (DialogInterface.OnClickListener) null).create();
        }
    }
}
