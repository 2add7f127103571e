/*
 * Starts the twinkle on a ShiningStarView. It ends any earlier animator, then loops a value from 0
 * up to 255 and back every 1500 ms. Each update writes that value into every star's scale and
 * alpha and asks the view to redraw.
 */
package com.alsato.boost.notificationclean.ui.view;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.Iterator;

public final class ShiningStarStarter implements Runnable {
    final ShiningStarView view;

    public ShiningStarStarter(ShiningStarView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        // Ending the old animator first leaves a single loop writing to the stars.
        if (view.shineAnimator != null) {
            view.shineAnimator.removeAllListeners();
            view.shineAnimator.end();
        }
        view.paint.setAlpha(255);
        view.shineAnimator = ValueAnimator.ofFloat(0f, 255f, 0f);
        view.shineAnimator.setInterpolator(new LinearInterpolator());
        view.shineAnimator.setDuration(1500);
        view.shineAnimator.setRepeatCount(ValueAnimator.INFINITE);
        view.shineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                int j = 0;
                Iterator iterator = view.stars.iterator();
                while (iterator.hasNext()) {
                    ShiningStarView.Star star = (ShiningStarView.Star) iterator.next();
                    // Stars alternate by list position: odd positions follow the value and even
                    // positions its inverse. At value 51, an odd star gets scale 0.2 and alpha 51,
                    // while an even one gets scale 0.8 and alpha 204.
                    if (j != 0) {
                        star.scale = (float) animation.getAnimatedValue() / 255f;
                        star.alpha = (float) animation.getAnimatedValue();
                    } else {
                        star.scale = 1f - (float) animation.getAnimatedValue() / 255f;

                        star.alpha = 255f - (float) animation.getAnimatedValue();
                    }

                    j ^= 1;
                }

                view.postInvalidate();
            }
        });

        view.shineAnimator.start();
    }
}
