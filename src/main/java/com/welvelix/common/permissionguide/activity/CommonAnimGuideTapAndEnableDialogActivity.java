/*
 * Runs a transparent activity whose only content is a non-cancelable dialog built around an
 * animated guide view and three texts. setUpContent copies the Message, TapOneWord and TapTwoWord
 * extras from the Intent into the fragment's arguments. onCreateDialog builds the dialog from
 * those arguments. Dismissing the dialog finishes the activity.
 */
package com.welvelix.common.permissionguide.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvelix.common.ui.activity.TransparentActivity;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.util.DensityUtils;

import dcmobile.welvelix.launcher.R;
import guide.AnimGuideView;

public class CommonAnimGuideTapAndEnableDialogActivity extends TransparentActivity {
    @Override
    protected final void setUpContent() {
        String stringExtra = getIntent().getStringExtra("Message");
        String stringExtra2 = getIntent().getStringExtra("TapOneWord");
        String stringExtra3 = getIntent().getStringExtra("TapTwoWord");
        TapAndEnableDialogFragment tapAndEnableDialogFragment = new TapAndEnableDialogFragment();
        // The texts travel as fragment arguments, which are kept when the fragment is recreated;
        // values held only in fields would be lost.
        Bundle bundle = new Bundle();
        bundle.putString("Message", stringExtra);
        bundle.putString("TapOneWord", stringExtra2);
        bundle.putString("TapTwoWord", stringExtra3);
        tapAndEnableDialogFragment.setArguments(bundle);
        // Back presses and outside taps do not close this dialog.
        tapAndEnableDialogFragment.setCancelable(false);
        tapAndEnableDialogFragment.showDialog(this, "CommonAnimGuideDialogFragment");
    }

    public static class TapAndEnableDialogFragment extends ThemedDialogFragment<CommonAnimGuideTapAndEnableDialogActivity> {
        @Override
        public final Dialog onCreateDialog(Bundle bundle) {
            // setUpContent sets the arguments before the dialog is shown, and they are restored
            // along with the fragment, so they are read here without a null check.
            Bundle arguments = getArguments();
            String string = arguments.getString("Message");
            String string2 = arguments.getString("TapOneWord");
            String string3 = arguments.getString("TapTwoWord");
            final AnimGuideView guideView = new AnimGuideView(getActivity());
            // Only Message is rendered as HTML; the two tap words are set as plain text.
            Spanned fromHtml = Html.fromHtml(string);
            TextView textView = (TextView) guideView.findViewById(R.id.tv_desc);
            TextView textView2 = (TextView) guideView.findViewById(R.id.tv_tap_one);
            TextView textView3 = (TextView) guideView.findViewById(R.id.tv_tap_two);
            textView.setText(fromHtml);
            textView2.setText(string2);
            textView3.setText(string3);
            // Width -1 is MATCH_PARENT. Height is fixed at 350 dp converted to pixels for the
            // screen density, for example 700 px at density 2.
            guideView.setLayoutParams(new ViewGroup.LayoutParams(-1, DensityUtils.dpToPx(getActivity(), 350.0f)));
            // Posting delays the guide animation until the view is attached and the queued message
            // runs, so it does not start while the dialog is still being built.
            guideView.post(new Runnable() {
                @Override
                public void run() {
                    guideView.playGuideAnimation();
                }
            });
            ThemedDialogFragment.Builder builder = new ThemedDialogFragment.Builder(getContext());
            builder.setTitle(R.string.dialog_title_how_to_do);
            builder.customView = guideView;
            builder.setPositiveButton(R.string.got_it, null);
            return builder.create();
        }

        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
            // super runs first; then the host activity is finished, so no empty transparent screen
            // stays behind.
            super.onDismiss(dialogInterface);
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
