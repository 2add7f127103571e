/*
 * Shows a non-cancelable dialog over a transparent activity that offers to lock the app named in
 * the launching intent. The app name and package name pass from intent extras into the fragment's
 * arguments, and onCreateDialog builds the message, loads the app icon and wires two buttons from
 * them. Lock calls AppLockManager.lockApp with the package name and shows a toast; Cancel does
 * nothing more. Both, and any other dismissal, end by calling finishHostActivity.
 */
package com.alsato.boost.applock.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.model.PackageItem;
import com.alsato.boost.res.R;
import com.welvelix.common.ui.activity.TransparentActivity;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;

public class RecommendToLockDialogActivity extends TransparentActivity {

    @Override
    protected final void setUpContent() {
        Intent intent = getIntent();
        String appName = intent.getStringExtra("app_name");
        String packageName = intent.getStringExtra("package_name");

        RecommendDialogFragment recommendDialogFragment = RecommendDialogFragment.newInstance();
        // Arguments rather than fields let the fragment rebuild its dialog after recreation, since
        // the framework restores a fragment's arguments.
        Bundle args = new Bundle();
        args.putString("app_name", appName);
        args.putString("package_name", packageName);
        recommendDialogFragment.setArguments(args);
        recommendDialogFragment.showDialog(this, "RecommendToLockDialogFragment");
    }

    public static final class RecommendDialogFragment extends ThemedDialogFragment {

        public static RecommendDialogFragment newInstance() {
            RecommendDialogFragment fragment = new RecommendDialogFragment();
            // Not cancelable, so a back press or an outside touch does not close the dialog; only
            // the two buttons do.
            fragment.setCancelable(false);
            return fragment;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Calling finishHostActivity here makes every way the dialog closes also end the
            // transparent host.
            finishHostActivity();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            assert args != null;
            final String appName = args.getString("app_name");
            final String packageName = args.getString("package_name");

            Context context = getContext();
            assert context != null;
            // The application context is kept for the toast, which is shown just before the host
            // is finished.
            final Context appContext = context.getApplicationContext();
            View view = View.inflate(getContext(), R.layout.dialog_common_tip, null);

            ImageView tipImageView = (ImageView) view.findViewById(R.id.iv_tip);
            tipImageView.setImageResource(R.drawable.img_vector_recommend_to_lock);

            TextView descTv = (TextView) view.findViewById(R.id.tv_desc);
            ImageView appIconIv = (ImageView) view.findViewById(R.id.iv_app_icon);

            String desc = getString(R.string.dialog_title_recommend_to_lock, appName);
            // The string resource takes the app name as a format argument and is rendered as HTML,
            // so it may carry markup.
            descTv.setText(Html.fromHtml(desc));
            // Glide loads the icon from a PackageItem built from the package name.
            Glide.with(view).load(new PackageItem(packageName)).into(appIconIv);

            Button negativeBtn = (Button) view.findViewById(R.id.btn_negative);
            negativeBtn.setText(R.string.cancel);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishHostActivity();
                }
            });

            Button positiveBtn = (Button) view.findViewById(R.id.btn_positive);
            positiveBtn.setText(R.string.lock);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppLockManager.getInstance(getContext()).lockApp(packageName);
                    Toast.makeText(appContext, R.string.toast_lock_succeed, Toast.LENGTH_SHORT).show();
                    finishHostActivity();
                }
            });

            Builder builder = new Builder(getContext());
            // Hides the builder's title area and uses the inflated layout as the whole dialog
            // body.
            builder.titleAreaMode = View.GONE;
            builder.customView = view;
            return builder.create();
        }
    }
}
