/*
 * Shows a full-screen hint on how to grant a permission: the guide view slides up from below, then
 * plays its own animation. The first touch slides it back down and closes the activity. Work is
 * posted to a main-thread Handler so it runs after onCreate, and onDestroy stops the view's
 * animations.
 */
package com.alsato.boost.notificationclean.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.notificationclean.ui.view.PermissionEnableGuideView;
import com.alsato.boost.resources.R;

public class PermissionEnableGuideActivity extends BaseCleanLibActivity {

    PermissionEnableGuideView guideView;
    Handler handler;

    /**
     * Opens with no window transition, so the guide's own slide-up is the only motion the user
     * sees.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PermissionEnableGuideActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_enable_guide);
        handler = new Handler();

        guideView = (PermissionEnableGuideView) findViewById(R.id.v_guide_enable_permission);
        guideView.setText(getString(R.string.desc_tutorial_open, getString(R.string.app_name)));

        // Posting defers the setup past onCreate; before layout getHeight returns 0, which would
        // turn the slide into a no-op. With a height of 400 px, the view moves from 400 to 0 over
        // one second.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int height = guideView.getHeight();
                ObjectAnimator translationY = ObjectAnimator.ofFloat(guideView, View.TRANSLATION_Y, new float[]{height, 0.0F});
                translationY.setDuration(1000);
                translationY.setInterpolator(new AccelerateDecelerateInterpolator());
                // The view is hidden while the animator is set up and shown only after start(), so
                // it is not drawn at its resting place before the offset applies.
                guideView.setVisibility(View.INVISIBLE);
                translationY.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Posted again and checked with isFinishing, because a touch may already
                        // have begun closing the activity by the time the slide-in ends.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    guideView.startAnimation();
                                }
                            }
                        });
                    }
                });
                translationY.start();
                guideView.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    protected void onDestroy() {
        PermissionEnableGuideView guideView = this.guideView;
        // Clears the view's ready flag and cancels its animations before the activity is torn
        // down.
        guideView.ready = false;
        guideView.cancelAnimations();
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the down event starts the exit slide (0 to height, one second), and finish runs
        // when it ends; the event is still passed on to normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int height = guideView.getHeight();
            ObjectAnimator translationY = ObjectAnimator.ofFloat(guideView, View.TRANSLATION_Y, new float[]{0.0F, height});
            translationY.setDuration(1000);
            translationY.setInterpolator(new AccelerateDecelerateInterpolator());
            translationY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    finish();
                }
            });
            translationY.start();
        }
        return super.dispatchTouchEvent(ev);
    }
}
