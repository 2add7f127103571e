/*
 * Reports the finish of the button's countdown animator to its countdown-finished listener, if one
 * is set.
 */
package com.alsato.boost.autoboost.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class AnimationEndListener extends AnimatorListenerAdapter
{
    final CountDownCloseButton button;

    AnimationEndListener(CountDownCloseButton button) {
        this.button = button;
    }

    @Override
    public final void onAnimationEnd(Animator animation)
    {
        // Also runs when the countdown is ended early by cancelCountDown.
        if (button.countDownListener != null)
            button.countDownListener.onCountDownFinished();
    }
}
