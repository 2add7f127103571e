package com.welvelix.common.runtimepermissionguide.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welvelix.common.ui.R;

/**
 * The guide shown over the settings page: the permission row pulses until the guide stops.
 */
public class RuntimePermissionGuideView extends LinearLayout {

    public boolean animating;
    private ObjectAnimator pulse;

    public RuntimePermissionGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playGuideAnimation() {
        View permissionView = findViewById(R.id.tv_permission);
        pulse = ObjectAnimator.ofFloat(permissionView, View.ALPHA, 1f, 0.4f);
        pulse.setDuration(600);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.start();
        animating = true;
    }

    public void stopGuideAnimation() {
        if (pulse != null) {
            pulse.cancel();
            pulse = null;
        }
        animating = false;
    }
}
