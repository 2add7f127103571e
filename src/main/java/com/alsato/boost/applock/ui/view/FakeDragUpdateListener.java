/*
 * Turns an integer ValueAnimator into fake-drag steps on the AdDragLayout, moving the pager by the
 * change since the previous frame with its sign flipped. lastValue starts at 0 and is never reset,
 * so one instance suits one run from 0. For example, values 0, 40, 100 drag by -40 and then -60
 * pixels. ViewPager expects beginFakeDrag to have been called before these steps.
 */
package com.alsato.boost.applock.ui.view;

import android.animation.ValueAnimator;

final class FakeDragUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private int lastValue = 0;
    final AdDragLayout layout;

    FakeDragUpdateListener(AdDragLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        try {
            int animatedValue = (Integer) animator.getAnimatedValue();
            // Drag by the change since the previous frame
            layout.fakeDragBy(-(animatedValue - this.lastValue));
            this.lastValue = animatedValue;
        } catch (NullPointerException exception) {
            com.crashlytics.android.Crashlytics.logException(exception);
        }
    }
}
