package com.alsato.boost.cpucooler.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.alsato.boost.common.ui.view.ScanAnimationView;

/**
 * The cooling animation: the scan line sweeps while the view turns slowly.
 */
public class CpuCoolingDownView extends ScanAnimationView {
    private ObjectAnimator rotation;

    public CpuCoolingDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startScanAnimation() {
        cancelScanAnimation();
        startAnimation();
        rotation = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f);
        rotation.setDuration(3000);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.start();
    }

    public void cancelScanAnimation() {
        if (rotation != null) {
            rotation.cancel();
            rotation = null;
            setRotation(0f);
        }
        stopAnimation();
    }
}
