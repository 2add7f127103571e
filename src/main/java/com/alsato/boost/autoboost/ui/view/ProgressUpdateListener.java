/*
 * Feeds each value of the countdown animator into the button's setProgress, which turns it into an
 * arc angle.
 */
package com.alsato.boost.autoboost.ui.view;

import android.animation.ValueAnimator;

final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    final CountDownCloseButton button;

    ProgressUpdateListener(CountDownCloseButton button) {
        this.button = button;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator)
    {
        // The cast holds because the animator is built with ValueAnimator.ofInt.
        Integer progressValue = (Integer) animator.getAnimatedValue();
        button.setProgress(progressValue);
    }
}
