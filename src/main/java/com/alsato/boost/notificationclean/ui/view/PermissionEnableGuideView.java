/*
 * Shows a looping hint: a hand image slides across a toggle while the toggle animates to its on
 * state. initView inflates the layout, finds the description, logo, hand and toggle views, reads
 * the screen density and creates the handler. startAnimation resets everything and plays the hand
 * slide and toggle progress together for 700 ms. When that ends, it schedules itself again after
 * one second. cancelAnimations stops the animators and any pending restart, and it is what ends
 * the loop.
 */
package com.alsato.boost.notificationclean.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsato.boost.BoostManager;

import com.alsato.boost.common.ui.view.ToggleView;

import dcmobile.welvelix.launcher.R;

public class PermissionEnableGuideView extends RelativeLayout {
    private ImageView appLogoView;
    private TextView descView;
    private ImageView handImageView;
    private ObjectAnimator handAnimator;
    private ValueAnimator fadeAnimator;
    private AnimatorSet animatorSet;
    ToggleView toggleView;
    Handler handler;

    private float density;

    /**
     * Set once initView finishes; startAnimation does nothing while it is false.
     */
    public boolean ready;

    public PermissionEnableGuideView(Context context) {
        super(context);
        initView(context);
    }

    public PermissionEnableGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PermissionEnableGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.dialog_tutorial_open_noti_access, this);

        descView = findViewById(R.id.tv_desc);
        appLogoView = findViewById(R.id.iv_app_logo);

        BoostManager.BoostConfig config = BoostManager.getInstance().config;
        appLogoView.setImageResource(R.drawable.d3);
        handImageView = findViewById(R.id.iv_hand);
        toggleView = findViewById(R.id.btn_toggle);

        // Converts the hand's 30 dp slide into pixels, for example 30 × 3.0 = 90 px at density 3.
        density = getResources().getDisplayMetrics().density;

        handler = new Handler();
        ready = true;
    }

    public void setText(String desTxt) {
        descView.setText(desTxt);
    }

    public final void startAnimation() {
        // Posting runs the setup from the view's UI-thread queue rather than inline.
        post(new Runnable() {
            @Override
            public final void run() {
                if (ready) {
                    // Stopping any earlier cycle first keeps two loops from running at once and
                    // stacking restarts.
                    cancelAnimations();

                    handImageView.setTranslationX(0);
                    handImageView.setTranslationY(0);

                    // Reset the toggle to its off state
                    toggleView.on = false;
                    toggleView.locked = false;
                    toggleView.progress = 0.0F;
                    // The track and thumb get fixed colors written directly into their paints.
                    toggleView.trackPaint.setColor(-5197648);
                    toggleView.thumbPaint.setColor(-7960954);
                    toggleView.postInvalidate();

                    // The hand slides right from its reset position over 700 ms, slowing as it
                    // arrives.
                    handAnimator = ObjectAnimator.ofFloat
                            (handImageView, View.TRANSLATION_X, 0f, 30f * density);
                    handAnimator.setDuration(700);
                    handAnimator.setInterpolator(new DecelerateInterpolator());

                    // The fraction from 0 to 1 drives the toggle's progress, accelerating over the
                    // same 700 ms as the hand.
                    fadeAnimator = ValueAnimator.ofFloat(0, 1f);
                    fadeAnimator.setDuration(700);
                    fadeAnimator.setInterpolator(new AccelerateInterpolator());
                    fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public final void onAnimationUpdate(ValueAnimator animation) {
                            float progress = animation.getAnimatedFraction();
                            toggleView.setProgress(progress);
                        }
                    });

                    fadeAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public final void onAnimationStart(Animator animation) {
                            // The toggle is switched on with progress 0 as the animation begins,
                            // so every update starts from that on state.
                            toggleView.on = true;
                            toggleView.progress = 0.0F;
                        }

                        @Override
                        public final void onAnimationEnd(Animator animation) {
                            // locked stays set until the next cycle's reset clears it.
                            toggleView.locked = true;
                        }
                    });

                    animatorSet = new AnimatorSet();
                    animatorSet.playTogether(handAnimator, fadeAnimator);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public final void onAnimationEnd(Animator animation) {
                            // Each cycle ends by queueing the next one 1000 ms later, giving a
                            // period of about 1.7 s: 700 ms of motion plus the pause.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    startAnimation();
                                }
                            }, 1000);
                        }
                    });
                    animatorSet.start();
                }
            }
        });
    }

    public final void cancelAnimations() {
        // Clearing everything queued on the handler drops a restart that is still waiting out its
        // one-second delay.
        handler.removeCallbacksAndMessages(null);
        if (handAnimator != null) {
            handAnimator.cancel();
            handAnimator = null;
        }

        if (fadeAnimator != null) {
            // Listeners are removed before cancel because cancelling also reports an end.
            // Otherwise that end would lock the toggle or, for the set, queue another cycle.
            fadeAnimator.removeAllUpdateListeners();
            fadeAnimator.removeAllListeners();
            fadeAnimator.cancel();
            fadeAnimator = null;
        }

        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
    }
}
