/*
 * Cleaning animation that stacks a particle layer under a rotating oval ring, both filling this
 * FrameLayout and both sized from one 160dp center part. Sharing that size makes particles vanish
 * at the ring's half height, which is the oval's vertical radius. Starting is posted to the UI
 * thread through JunkCleaningViewStarter, while stopping acts right away on the shared fields of
 * both children.
 */
package com.alsato.boost.junkclean.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welvelix.common.util.DensityUtils;

public class JunkCleaningView extends FrameLayout {
    RotatingOvalView ringView;
    ParticleView particleView;

    public JunkCleaningView(Context context) {
        super(context);
        initViews(context);
    }

    public JunkCleaningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public JunkCleaningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        particleView = new ParticleView(context);
        ringView = new RotatingOvalView(context);
        // At a density of 3 this is 480px: the ring's height, and a 240px minimum particle
        // distance.
        int centerPartSize = DensityUtils.dpToPx(context, 160);
        particleView.setCenterPartSizePx(centerPartSize);
        ringView.setCenterPartSizePx(centerPartSize);

        addView(particleView);
        // Added last, so the ring draws over the particles.
        addView(ringView);
    }

    public final void startAnimation() {
        post(new JunkCleaningViewStarter(this));
    }

    public final void stopAnimation() {
        // The particle redraw loop ends at its next onDraw, which returns without scheduling
        // another frame.
        particleView.running = false;
        if (ringView.animatorSet != null) {
            ringView.animatorSet.cancel();
            // Cleared so a later start does not cancel a set that is already finished.
            ringView.animatorSet = null;
        }
    }
}
