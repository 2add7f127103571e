package com.alsato.boost.applock.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class FakeDragEndListener extends AnimatorListenerAdapter {
    final AdDragLayout layout;

    FakeDragEndListener(AdDragLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        this.layout.endFakeDrag();
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        layout.endFakeDrag();
    }
}
