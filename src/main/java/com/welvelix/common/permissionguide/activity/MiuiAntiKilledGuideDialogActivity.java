/*
 * Shows a non-cancelable guide dialog whose header loops an animation: the app screen view slides
 * down, hiding a lock icon, then slides back up and shows the icon again. onCreateDialog loads
 * both animations, and the header inflate callback stores the views and attaches
 * MiuiSlideDownListener and MiuiSlideUpListener. onStart starts the loop after 2000 ms. The
 * listeners then alternate the two animations with a 3000 ms pause, posting work through
 * appScreenView. onStop cancels the running animation and the pending runnable. Dismissing the
 * dialog finishes the host activity.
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

public class MiuiAntiKilledGuideDialogActivity extends TransparentActivity {

    @Override
    protected final void setUpContent() {
        MiuiAntiKilledGuideDialogFragment dialogFragment = MiuiAntiKilledGuideDialogFragment.newInstance();
        dialogFragment.showDialog(this, "HowToDoDialogFragment");
    }

    public static final class MiuiAntiKilledGuideDialogFragment extends ThemedDialogFragment {

        private Animation slideDownAnimation;
        /**
         * The package-private animation and view fields are read by the two listener classes,
         * which drive the loop from outside the fragment.
         */
        Animation slideUpAnimation;

        View appScreenView;
        ImageView lockIconView;

        public static MiuiAntiKilledGuideDialogFragment newInstance() {
            MiuiAntiKilledGuideDialogFragment fragment = new MiuiAntiKilledGuideDialogFragment();
            // Not cancelable, so the dialog closes only through its button.
            fragment.setCancelable(false);
            return fragment;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // 关闭Activity
            Activity activity = getActivity();
            if (activity != null) {
                // Finishes the transparent host so no empty activity remains.
                activity.finish();
            }
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            final GuideAppInfo appInfo = GuideManager.getInstance().getAppInfo();
            String appName = appInfo.getAppName();
            String html1 = getString(R.string.dialog_msg_miui_how_to_anti_killed_1);
            String html2 = getString(R.string.dialog_msg_miui_how_to_anti_killed_2, appName);
            // "<br>" makes the two resource texts separate lines under Html.fromHtml. Only the
            // second text is formatted with the app name.
            String html = html1 + "<br>" + html2;

            // Both animations are loaded before the builder, so they exist when the inflate
            // callback attaches listeners to them.
            slideDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.miui_anti_killed_slide_down);
            slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.miui_anti_killed_slide_up);

            Builder builder = new Builder(getContext())
                    .setCustomView(R.layout.dialog_title_anti_killed_miui, new Builder.CustomViewCallback() {
                        @Override
                        public void onViewInflated(View view) {
                            ImageView backgroundImageView = view.findViewById(R.id.iv_background_panel);
                            backgroundImageView.setColorFilter(appInfo.getBackgroundColor());

                            // The lock icon and app screen view are kept in fields, because the
                            // listeners toggle the icon and animate the screen long after this
                            // callback returns.
                            lockIconView = view.findViewById(R.id.iv_lock_icon);

                            ImageView appIconView = view.findViewById(R.id.iv_app_icon);
                            appIconView.setImageDrawable(appInfo.getIcon());

                            ImageView screenView = view.findViewById(R.id.iv_app);
                            screenView.setImageDrawable(appInfo.getScreenshot());

                            appScreenView = view.findViewById(R.id.v_app_screen);

                            // 下滑、上滑动画循环播放
                            slideDownAnimation.setAnimationListener(new MiuiSlideDownListener(MiuiAntiKilledGuideDialogFragment.this));
                            slideUpAnimation.setAnimationListener(new MiuiSlideUpListener(MiuiAntiKilledGuideDialogFragment.this));
                        }
                    });
            builder.titleStyle = TitleStyle.BIG;
            builder = builder.setTitle(R.string.dialog_title_how_to_anti_killed);
            builder.message = Html.fromHtml(html);
            return builder.setPositiveButton(R.string.got_it, (DialogInterface.OnClickListener) null).create();
        }

        /**
         * One shared runnable instance is needed, so removeCallbacks in onStop can find and cancel
         * both the first post from onStart and later posts from MiuiSlideUpListener.
         */
        final Runnable slideDownRunnable = new Runnable() {
            @Override
            public void run() {
                appScreenView.startAnimation(slideDownAnimation);
            }
        };

        @Override
        public final void onStart() {
            super.onStart();
            // Relies on the inflate callback having already set appScreenView. The first slide
            // down begins 2000 ms after the dialog becomes visible.
            appScreenView.postDelayed(slideDownRunnable, 2000);
        }

        @Override
        public final void onStop() {
            // Clearing the animation and removing the pending runnable stops the loop while
            // hidden; onStart posts the runnable again to restart it.
            appScreenView.clearAnimation();
            appScreenView.removeCallbacks(slideDownRunnable);
            super.onStop();
        }
    }
}
