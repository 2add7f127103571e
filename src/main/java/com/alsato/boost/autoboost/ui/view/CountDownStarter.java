/*
 * Starts or restarts the button's five-second countdown, animating 0 to 100 into setProgress and
 * reporting the end through AnimationEndListener.
 */
package com.alsato.boost.autoboost.ui.view;

import android.animation.ValueAnimator;

public final class CountDownStarter implements Runnable
{
    final CountDownCloseButton button;

    public CountDownStarter(CountDownCloseButton button)
    {
        this.button = button;
    }

    @Override
    public final void run()
    {
        if (button.countDownAnimator != null)
        {
            // All listeners are stripped before end() so that the replaced animator neither jumps
            // the arc to full nor fires the finished callback.
            button.countDownAnimator.removeAllUpdateListeners();
            button.countDownAnimator.removeAllListeners();
            button.countDownAnimator.end();
        }

        button.countDownAnimator = ValueAnimator.ofInt(0, 100);
        button.countDownAnimator.setDuration(5000);
        button.countDownAnimator.addUpdateListener(new ProgressUpdateListener(button));
        button.countDownAnimator.addListener(new AnimationEndListener(button));
        button.countDownAnimator.start();
    }
}
