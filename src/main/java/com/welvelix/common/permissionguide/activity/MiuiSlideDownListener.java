/*
 * Drives the first half of the dialog's animation loop. When the slide-down starts it hides the
 * lock icon, and when it ends it starts the slide-up on the same view. It reaches the views and
 * animations through the fragment's package-private fields.
 */
package com.welvelix.common.permissionguide.activity;

import android.view.View;
import android.view.animation.Animation;

final class MiuiSlideDownListener implements Animation.AnimationListener {

    final MiuiAntiKilledGuideDialogActivity.MiuiAntiKilledGuideDialogFragment fragment;

    MiuiSlideDownListener(MiuiAntiKilledGuideDialogActivity.MiuiAntiKilledGuideDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        fragment.lockIconView.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Chains straight into the slide-up, which MiuiSlideUpListener then carries on.
        fragment.appScreenView.startAnimation(fragment.slideUpAnimation);
    }
}
