package com.android.launcher3.allapps;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

/**
 * A background drawn behind a list, faded in and out by its alpha animator.
 */
public class ScrollBackgroundDrawable extends InsetDrawable {
    public ObjectAnimator alphaAnimator;

    public ScrollBackgroundDrawable(Drawable drawable) {
        super(drawable, 0);
    }

    /** Cancels a running animator; always returns null, to clear the field it came from. */
    public static ObjectAnimator cancelAnimator(Animator animator) {
        if (animator != null) {
            animator.cancel();
        }
        return null;
    }
}
