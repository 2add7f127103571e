/*
 * Shows a non-cancelable guide dialog inside a transparent activity. The message joins two HTML
 * string resources with a line break. A custom title layout is tinted with the app's background
 * colour and shows the app screenshot, both taken from GuideManager's GuideAppInfo. Dismissing the
 * dialog finishes the host activity.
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

public class HuaweiAntiKilledGuideDialogActivity extends TransparentActivity {

    @Override
    protected final void setUpContent() {
        HuaweiAntiKilledGuideDialogFragment dialogFragment = HuaweiAntiKilledGuideDialogFragment.newInstance();
        dialogFragment.showDialog(this, "HowToDoDialogFragment");
    }

    public static final class HuaweiAntiKilledGuideDialogFragment extends ThemedDialogFragment {

        public static HuaweiAntiKilledGuideDialogFragment newInstance() {
            HuaweiAntiKilledGuideDialogFragment fragment = new HuaweiAntiKilledGuideDialogFragment();
            // Not cancelable, so the back key and outside touches don't close it; the positive
            // button is the way out.
            fragment.setCancelable(false);
            return fragment;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // 关闭Activity
            Activity activity = getActivity();
            if (activity != null) {
                // Ends the empty transparent host so nothing is left on screen once the dialog is
                // gone.
                activity.finish();
            }
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            final GuideAppInfo appInfo = GuideManager.getInstance().getAppInfo();
            String html1 = getString(R.string.dialog_msg_huawei_how_to_anti_killed_1);
            String html2 = getString(R.string.dialog_msg_huawei_how_to_anti_killed_2);
            // "<br>" is needed because Html.fromHtml ignores plain newlines; it puts the two
            // resource texts on separate lines. Neither string takes the app name here.
            String html = html1 + "<br>" + html2;
            Builder builder = new Builder(getContext())
                    .setCustomView(R.layout.dialog_title_anti_killed_huawei, new Builder.CustomViewCallback() {
                        @Override
                        public void onViewInflated(View view) {
                            ImageView backgroundImageView = view.findViewById(R.id.iv_background_panel);
                            // The colour filter recolours the panel image to the app's background
                            // colour instead of using a separate drawable per app.
                            backgroundImageView.setColorFilter(appInfo.getBackgroundColor());

                            ImageView screenView = view.findViewById(R.id.iv_app);
                            screenView.setImageDrawable(appInfo.getScreenshot());
                        }
                    });
            // The big title style is set directly on the builder field before setTitle, so the
            // large custom header is used.
            builder.titleStyle = TitleStyle.BIG;
            builder = builder.setTitle(R.string.dialog_title_how_to_anti_killed);
            builder.message = Html.fromHtml(html);
            return builder.setPositiveButton(R.string.got_it, (DialogInterface.OnClickListener) null).create();
        }
    }
}
