/*
 * Hosts a non-cancelable dialog on a transparent activity, with a looping slide animation in its
 * custom title. onCreateDialog loads the two slide animations and supplies a custom-view callback.
 * That callback stores the card and lock views and links each animation's end to the next step.
 * onStart starts the loop and onStop halts it, both through one shared runnable. Dismissing the
 * dialog finishes the activity.
 */
package com.welvelix.common.permissionguide.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welvelix.common.permissionguide.GuideAppInfo;
import com.welvelix.common.permissionguide.GuideManager;
import com.welvelix.common.permissionguide.R;
import com.welvelix.common.ui.activity.TransparentActivity;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;

public class MiuiOldAndHuaweiNewAntiKilledGuideDialogActivity extends TransparentActivity {
    @Override
    protected final void setUpContent() {
        HowToDoDialogFragment howToDoDialogFragment = new HowToDoDialogFragment();
        howToDoDialogFragment.setCancelable(false);
        howToDoDialogFragment.showDialog(this, "HowToDoDialogFragment");
    }

    /**
     * Old MIUI and new EMUI lock an app by pulling its card down in the recent-apps screen. The
     * title picture shows that on the app's card, as MiuiAntiKilledGuideDialogActivity does: the
     * card slides down with the lock icon hidden and up with it shown, every few seconds.
     */
    public static class HowToDoDialogFragment extends ThemedDialogFragment<MiuiOldAndHuaweiNewAntiKilledGuideDialogActivity> {
        /**
         * Loaded in onCreateDialog. Their listeners are attached only once the custom view is
         * inflated, and each listener starts the next step of the loop.
         */
        private Animation mSlideDownAnimation;
        private Animation mSlideUpAnimation;
        /**
         * Set by the custom-view callback. onStart and onStop use it without a null check, so the
         * custom view must be inflated before the fragment starts.
         */
        private View mAppScreenView;
        /**
         * Hidden while the card slides down and shown again once it is back up.
         */
        private ImageView mLockIconView;

        /** One shared instance, so that onStop removes what onStart and the slide-up posted. */
        private final Runnable mRefreshGuideRunnable = new Runnable() {
            @Override
            public final void run() {
                mAppScreenView.startAnimation(mSlideDownAnimation);
            }
        };

        @Override
        public final Dialog onCreateDialog(Bundle bundle) {
            final GuideAppInfo appInfo = GuideManager.getInstance().getAppInfo();
            // The two message strings are joined with an HTML line break and rendered by
            // Html.fromHtml below, so they appear on separate lines.
            String html = getString(R.string.dialog_msg_huawei_how_to_anti_killed_1) + "<br>" + getString(R.string.dialog_msg_huawei_how_to_anti_killed_2);

            mSlideDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.miui_anti_killed_slide_down);
            mSlideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.miui_anti_killed_slide_up);

            Builder builder = new Builder(getContext())
                    .setCustomView(R.layout.dialog_title_anti_killed_miui, new Builder.CustomViewCallback() {
                        @Override
                        public void onViewInflated(View view) {
                            ImageView backgroundImageView = view.findViewById(R.id.iv_background_panel);
                            // The panel image is tinted with the app's background colour through a
                            // colour filter.
                            backgroundImageView.setColorFilter(appInfo.getBackgroundColor());

                            ImageView appIconView = view.findViewById(R.id.iv_app_icon);
                            appIconView.setImageDrawable(appInfo.getIcon());

                            ImageView screenView = view.findViewById(R.id.iv_app);
                            // The app's screenshot fills the card that slides.
                            screenView.setImageDrawable(appInfo.getScreenshot());

                            mLockIconView = view.findViewById(R.id.iv_lock_icon);
                            mAppScreenView = view.findViewById(R.id.v_app_screen);

                            mSlideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // The lock icon goes away as the card starts down, so it is
                                    // never seen mid-slide.
                                    mLockIconView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The down slide chains straight into the up slide, with no
                                    // pause between them.
                                    mAppScreenView.startAnimation(mSlideUpAnimation);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            mSlideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    mLockIconView.setVisibility(View.VISIBLE);
                                    // The next cycle starts 3000 ms after the card is back up, so
                                    // each cycle is two slides plus a 3 s pause, repeated until
                                    // onStop removes the runnable.
                                    mAppScreenView.postDelayed(mRefreshGuideRunnable, 3000);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        }
                    });
            builder.titleStyle = TitleStyle.BIG;
            builder = builder.setTitle(R.string.dialog_title_how_to_anti_killed);
            builder.message = Html.fromHtml(html);
            return builder.setPositiveButton(R.string.got_it, (DialogInterface.OnClickListener) null).create();
        }

        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
            super.onDismiss(dialogInterface);
            Activity activity = getActivity();
            if (activity != null) {
                // Finishing the host activity here means closing the dialog also closes the
                // transparent screen.
                activity.finish();
            }
        }

        @Override
        public final void onStart() {
            // onStart runs each time the dialog becomes visible again, so the loop restarts after
            // every onStop.
            super.onStart();
            // The first slide starts 2 s after the dialog shows.
            mAppScreenView.postDelayed(mRefreshGuideRunnable, 2000);
        }

        @Override
        public final void onStop() {
            // No slide runs or waits while the dialog is out of sight.
            mAppScreenView.clearAnimation();
            // Removing the shared runnable cancels both a pending first start and any pending 3 s
            // restart, so no slide begins after the dialog is hidden.
            mAppScreenView.removeCallbacks(mRefreshGuideRunnable);
            super.onStop();
        }
    }
}
