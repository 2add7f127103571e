/*
 * Ends the AdDragLayout fake drag once per animation run, whether the driving animator finishes or
 * is cancelled. A cancelled animator also reports onAnimationEnd, so the canceled flag set on
 * cancel stops a second endFakeDrag call. onAnimationStart resets the flag, so one listener can
 * serve repeated runs.
 */
package com.alsato.boost.applock.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class FakeDragEndListener extends AnimatorListenerAdapter {
    final AdDragLayout layout;
    private boolean canceled;

    FakeDragEndListener(AdDragLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        canceled = false;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        canceled = true;
        this.layout.endFakeDrag();
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (!canceled) {
            layout.endFakeDrag();
        }
    }
}
