/*
 * Closes the dialog's animation loop. When the slide-up ends it shows the lock icon again and
 * posts the fragment's slideDownRunnable with a 3000 ms delay. Because it posts through
 * appScreenView, the removeCallbacks call in the fragment's onStop can cancel it.
 */
package com.welvelix.common.permissionguide.activity;

import android.view.View;
import android.view.animation.Animation;

final class MiuiSlideUpListener implements Animation.AnimationListener {

    final MiuiAntiKilledGuideDialogActivity.MiuiAntiKilledGuideDialogFragment fragment;

    MiuiSlideUpListener(MiuiAntiKilledGuideDialogActivity.MiuiAntiKilledGuideDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        fragment.lockIconView.setVisibility(View.VISIBLE);
        // Pauses 3000 ms before the next slide down, versus 2000 ms before the first one in
        // onStart.
        fragment.appScreenView.postDelayed(fragment.slideDownRunnable, 3000);
    }
}
