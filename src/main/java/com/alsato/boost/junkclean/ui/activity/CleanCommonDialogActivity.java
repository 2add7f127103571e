/*
 * Shows a short "deleting" dialog on top of a transparent activity, then a completion message and
 * an ad. The host passes its intent action to the nested dialog fragment through the fragment
 * arguments. The fragment spins a fan image, and when the spin ends it picks the completion text
 * from the action, swaps in a check mark and asks the ad manager for a presenter. Only
 * "action_clean_apk" and "action_clean_residual_files" get a completion text and an ad. Dismissal
 * and the close button finish the host activity, and the ad presenter is released when the
 * fragment is destroyed.
 */
package com.alsato.boost.junkclean.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsato.boost.res.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.AdPresenterImpl;
import com.welvelix.common.ad.presenter.callback.SimplePresenterListener;
import com.welvelix.common.ui.activity.TransparentActivity;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;

public class CleanCommonDialogActivity extends TransparentActivity {
    static final ThLogger logger = ThLogger.forClass(CleanCommonDialogActivity.class);

    @Override
    protected final void setUpContent() {
        Intent intent = getIntent();
        // The action goes into the fragment arguments rather than a field, so it is still there if
        // the framework recreates the fragment.
        CleanCommonDialogFragment.newInstance(intent.getAction()).showDialog(this, "CleanCommonDialogFragment");
    }

    public static final class CleanCommonDialogFragment extends ThemedDialogFragment {
        /**
         * Set by loadAndShowAd and cleared in onDestroy; the ad callback checks it for null
         * because an event can arrive after the fragment is destroyed.
         */
        AdPresenterImpl adPresenter;

        public static CleanCommonDialogFragment newInstance(String action) {
            CleanCommonDialogFragment fragment = new CleanCommonDialogFragment();

            Bundle args = new Bundle();
            args.putString("action", action);
            fragment.setArguments(args);

            return fragment;
        }

        LinearLayout adContainer;

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            // Dismissing the dialog also ends the transparent host, so no empty activity is left
            // behind.
            finishHostActivity();
        }

        @Override
        public void onDestroy() {
            if (adPresenter != null) {
                adPresenter.destroy(getContext());
                adPresenter = null;
            }
            super.onDestroy();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            assert bundle != null;
            // The action is null when the intent has none; it then falls into the unknown-action
            // branches below.
            final String action = bundle.getString("action");

            View view = View.inflate(getContext(), R.layout.dialog_common_clean, null);

            adContainer = (LinearLayout) view.findViewById(R.id.ll_ad_container);

            final ImageView fanImageView = (ImageView) view.findViewById(R.id.iv_fan);
            final TextView descTextView = (TextView) view.findViewById(R.id.tv_desc);
            descTextView.setText(R.string.deleting);

            // 7200 degrees is twenty full turns in three seconds; the decelerating interpolator
            // makes the fan start fast and slow to a stop before the result appears.
            ObjectAnimator animator = ObjectAnimator.ofFloat(fanImageView, View.ROTATION, 0.0f, 7200f).setDuration(3000);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if ("action_clean_apk".equals(action)) {
                        descTextView.setText(R.string.title_delete_apk_completely);
                    } else if ("action_clean_residual_files".equals(action)) {
                        descTextView.setText(R.string.title_delete_residual_files_completely);
                    } else {
                        logger.error("Unknown action: " + action);
                    }

                    fanImageView.setImageResource(R.drawable.ic_vector_check_primary);

                    // The ad is requested only after the spin, so the ad container stays hidden
                    // while the fan turns.
                    loadAndShowAd(action);
                }
            });
            animator.start();

            view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishHostActivity();
                }
            });

            ThemedDialogFragment.Builder builder = new ThemedDialogFragment.Builder(getContext());
            builder.titleAreaMode = 8;
            builder.customView = view;
            return builder.create();
        }

        private void loadAndShowAd(String action) {
            final Context context = getContext();
            // Returns when the fragment is no longer attached, since the animation can end after
            // the dialog has gone.
            if (context == null) {
                return;
            }

            // Releases a presenter left by an earlier call before a new one replaces it.
            if (adPresenter != null) {
                adPresenter.destroy(context);
            }

            // The container stays hidden until the presenter reports an ad event.
            adContainer.setVisibility(View.GONE);

            if (!"action_clean_apk".equals(action) && !"action_clean_residual_files".equals(action)) {
                logger.error("Action is unknown, don't show ads");
                return;
            }

            // Both known actions share the "ApkCleanDialog" placement.
            adPresenter = AdManager.getInstance().createPresenter(context, "ApkCleanDialog", adContainer);

            if (adPresenter == null) {
                logger.error("Create AdPresenter from AD_PRESENTER_APK_CLEAN_DIALOG is null");
                return;
            }

            adPresenter.callback = new SimplePresenterListener() {
                @Override
                public void onAdEvent(String event) {
                    if (adPresenter != null) {
                        adContainer.setVisibility(View.VISIBLE);
                        adPresenter.showAd(context);
                    } else {
                        logger.debug("mAdPresenter is null");
                    }
                }

                // The presenter reports a failed load through onAdLoaded().
                @Override
                public void onAdLoaded() {
                    logger.debug("==> onAdError");
                }
            };
            adPresenter.loadAd(context);
        }
    }
}
