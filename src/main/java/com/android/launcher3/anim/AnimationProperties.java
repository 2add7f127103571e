package com.android.launcher3.anim;

import android.graphics.drawable.Drawable;
import android.util.Property;

/**
 * Properties that animators drive.
 */
public final class AnimationProperties {
    private AnimationProperties() {
    }

    public static final Property<Drawable, Integer> DRAWABLE_ALPHA =
            new Property<Drawable, Integer>(Integer.class, "drawableAlpha") {
                @Override
                public Integer get(Drawable drawable) {
                    return drawable.getAlpha();
                }

                @Override
                public void set(Drawable drawable, Integer alpha) {
                    drawable.setAlpha(alpha);
                }
            };
}
