/*
 * Runnable posted by JunkCleaningView that starts both child animations, each in its own post to
 * that child. The particle layer only needs its running flag set and one invalidate, after which
 * it keeps redrawing itself. The ring gets an AnimatorSet of two endless linear animators that
 * write progress and rotation into the view's fields and invalidate it on each update. Any set
 * already stored on the ring is cancelled before the new one replaces it, so repeated starts never
 * leave two sets driving the same fields.
 */
package com.alsato.boost.junkclean.ui.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

public final class JunkCleaningViewStarter implements Runnable {
    final JunkCleaningView view;

    public JunkCleaningViewStarter(JunkCleaningView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        final ParticleView particleView = view.particleView;
        particleView.post(new Runnable() {
            @Override
            public void run() {
                particleView.running = true;
                // The first onDraw after this sees running true and schedules every later frame
                // itself.
                particleView.invalidate();
            }
        });

        final RotatingOvalView ringView = view.ringView;
        ringView.post(new Runnable() {
            @Override
            public void run() {
                // Squeezes the oval's width by up to 20 percent.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 0.2f);
                valueAnimator.setDuration(2000);
                valueAnimator.setRepeatCount(-1);
                // With REVERSE the width goes 0 to 0.2 and back, one full cycle every 4 seconds.
                valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ringView.progress = (float) animation.getAnimatedValue();
                        ringView.invalidate();
                    }
                });

                // One full turn every 3 seconds, restarting at 0 after each turn.
                ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(0, 360);
                valueAnimator2.setDuration(3000);
                valueAnimator2.setRepeatCount(-1);
                valueAnimator2.setInterpolator(new LinearInterpolator());
                valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ringView.rotation = (float) animation.getAnimatedValue();
                        ringView.invalidate();
                    }
                });

                if (ringView.animatorSet != null) {
                    ringView.animatorSet.cancel();
                }
                ringView.animatorSet = new AnimatorSet();
                ringView.animatorSet.playTogether(valueAnimator, valueAnimator2);
                ringView.animatorSet.start();
            }
        });
    }
}
